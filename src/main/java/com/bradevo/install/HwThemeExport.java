/*
 * Exports a LocalFontEntry as a theme archive in the HWThemes directory on external storage. start
 * opens the language dialog, and its install step launches a ThemeExportTask. The task shows a
 * loading dialog, builds the zip off the UI thread and, on success, shows a confirmation whose
 * button opens the theme manager through FontSettingsHelper. The archive holds two rendered
 * preview images, the selected font files under fonts/ and a description.xml.
 */
package com.bradevo.install;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradevo.R;
import com.bradevo.entry.LocalFontEntry;
import com.bradevo.ui.dialog.ConfirmDialog;
import com.bradevo.ui.dialog.LoadingDialog;
import com.bradevo.util.AppUtils;
import com.bradevo.util.FontSettingsHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@SuppressWarnings("unused")
public final class HwThemeExport extends FontAction {

	private static final String TAG = HwThemeExport.class.getSimpleName();

	/**
	 * Holds the running task; it is replaced each time the install step runs and cleared in
	 * onPostExecute.
	 */
	ThemeExportTask exportTask = null;

	Activity activity;
	Context context;

	private LocalFontEntry fontEntry;

	public HwThemeExport(final Activity activity, final LocalFontEntry fontEntry) {
		this.activity = activity;
		this.context = this.activity.getApplicationContext();

		this.fontEntry = fontEntry;

		// 检查中文字体库是否存在
		if (new File(fontEntry.getChineseFontPath()).exists()) {
			// Chinese is pre-ticked only if the Chinese font was extracted; English stays ticked
			// from the FontAction default.
			chineseSelected = true;
		}
	}

	@Override
	public final void start() {
		super.start();

		chooseLanguages(activity, new Runnable() {
			@Override
			public void run() {
				// 重新创建一个任务
				exportTask = new ThemeExportTask();
				// An AsyncTask instance can execute only once, which is why each run creates a new
				// one.
				exportTask.execute();
			}
		});
	}

	final class ThemeExportTask extends AsyncTask<Object, Object, Object> {

		private LoadingDialog progressDialog;

		@Override
		protected final Object doInBackground(final Object[] params) {
			return buildTheme();
		}

		@Override
		protected final void onPostExecute(final Object result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			// buildTheme returns 0 or 8; only 0 shows the dialog, and any other code just closes
			// the loading dialog.
			switch ((Integer) result) {
			case 0:
				final ConfirmDialog confirmDialog = new ConfirmDialog(activity, R.string.font_dialog_message_install_success_huawei);
				confirmDialog.setTitle(R.string.common_hint);
				confirmDialog.getLeftButton().setText(R.string.common_i_know);
				confirmDialog.getRightButton().setVisibility(View.GONE);
				confirmDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						FontSettingsHelper.openHuaweiThemeManager(context);
					}
				});
				if (!activity.isFinishing()) confirmDialog.show();
				break;

			default:
				break;
			}

			exportTask = null;
		}

		@Override
		protected final void onProgressUpdate(final Object[] values) {
			super.onProgressUpdate(values);
		}

		private void renderView(final View view, final OutputStream os) {
			// Measuring with UNSPECIFIED specs lets the view take its natural size, which then
			// sets the bitmap's size.
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

			final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(bitmap);
			view.setBackgroundColor(context.getResources().getColor(R.color.white));
			view.draw(canvas);

			// The JPEG is written at quality 100 into the open zip entry, and the stream is left
			// open so further entries can follow.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		}

		/**
		 * Copies filepath into a new entry in 1 KB chunks; the source stream is closed even on
		 * failure, while zos stays open.
		 */
		static void addFileToZip(final String filepath, final String entryName, final ZipOutputStream zos) throws Exception {
			final FileInputStream fis = new FileInputStream(filepath);
			try {
				final ZipEntry zipEntry = new ZipEntry(entryName);
				zos.putNextEntry(zipEntry);

				int len;
				final byte[] buffer = new byte[1024];
				while ((len = fis.read(buffer)) > 0) {
					zos.write(buffer, 0, len);
				}
			} finally {
				fis.close();
			}
		}

		/** Closes and removes a half-written theme file. */
		static void discard(final ZipOutputStream zos, final File zipFile) {
			// Close errors are ignored so that the partial file is deleted regardless.
			try {
				zos.close();
			} catch (final Exception ignored) {
			}
			zipFile.delete();
		}

		/** 打包成ZIP文件，返回0表示完成，8表示无法创建目录或写入失败 */
		private Integer buildTheme() {
			File zipFile = null;
			ZipOutputStream zos = null;
			try {
				// The file name is the entry's display name plus a fixed suffix and the .hwt
				// extension.
				final String zipPath = Environment.getExternalStorageDirectory().getPath() + "/HWThemes/" + fontEntry.name + "_whatsfont.hwt";
				zipFile = new File(zipPath);
				final String themeDirPath = new File(Environment.getExternalStorageDirectory().getPath() + "/HWThemes").getCanonicalPath() + File.separator;
				// Comparing canonical paths rejects, with 8, any name whose path parts, such as
				// ../, would lead outside the HWThemes directory.
				if (!zipFile.getCanonicalPath().startsWith(themeDirPath)) return 8;
				final File parent = zipFile.getParentFile();
				// HWThemes is created when missing, and a failure to create it also returns 8.
				if (!parent.exists() && !parent.mkdirs()) return 8;

				zos = new ZipOutputStream(new FileOutputStream(zipFile));

				// 创建字体预览图片
				Typeface typeface = fontEntry.loadTypeface();
				final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Every child of this layout is cast to TextView, so the layout must hold only
				// TextViews.
				LinearLayout previewView = (LinearLayout) layoutInflater.inflate(R.layout.preview_in_page, null);
				int viewCount = previewView.getChildCount();
				for (int i = 0; i < viewCount; ++i) {
					TextView tv = (TextView) previewView.getChildAt(i);
					tv.setTypeface(typeface);
				}

				// Each directory entry is closed empty by the very next putNextEntry call.
				zos.putNextEntry(new ZipEntry("preview/"));
				// The same rendered preview serves as both the cover and the first preview image.
				zos.putNextEntry(new ZipEntry("preview/cover.jpg"));
				renderView(previewView, zos);
				zos.putNextEntry(new ZipEntry("preview/preview_fonts_0.jpg"));
				renderView(previewView, zos);

				// 字体文件提取
				zos.putNextEntry(new ZipEntry("fonts/"));

				if (chineseSelected) {
					final File cf = new File(fontEntry.getChineseFontPath());
					// The Chinese font is stored as DroidSansChinese.ttf only if it is both ticked
					// and extracted; otherwise the archive has no Chinese font.
					if (cf.exists()) addFileToZip(fontEntry.getChineseFontPath(), "fonts/DroidSansChinese.ttf", zos);
				}

				if (englishSelected) {
					final File ef = new File(fontEntry.getEnglishFontPath());
					if (ef.exists()) {
						// The English font is stored twice, once under the Bold name and once
						// under the Regular name.
						addFileToZip(fontEntry.getEnglishFontPath(), "fonts/Roboto-Bold.ttf", zos);
						addFileToZip(fontEntry.getEnglishFontPath(), "fonts/Roboto-Regular.ttf", zos);
					}
				}

				// 字体描述文件写入，字体名按XML转义
				final String title = fontEntry.name != null ? TextUtils.htmlEncode(fontEntry.name) : null;
				final ZipEntry zipEntry = new ZipEntry("description.xml");
				zos.putNextEntry(zipEntry);
				final BufferedWriter descBw = new BufferedWriter(new OutputStreamWriter(zos));
				// A byte-order mark is written before the XML declaration.
				descBw.write('\ufeff');
				descBw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
				descBw.write("<HwTheme>\n");
				// title was passed through htmlEncode, which escapes markup characters (A&B
				// becomes A&amp;B), so the name cannot break this XML.
				descBw.write("    <title>" + title + "</title>\n");
				descBw.write("    <title-cn>" + title + "</title-cn>\n");
				descBw.write("    <author>whatsfont</author>\n");
				descBw.write("    <designer>whatsfont</designer>\n");
				descBw.write("    <screen>HD</screen>\n");
				descBw.write("    <version>1.0</version>\n");
				descBw.write("    <osversion>" + Build.VERSION.RELEASE + "</osversion>\n");
				descBw.write("    <font>" + title + "</font>\n");
				descBw.write("    <briefinfo></briefinfo>\n");
				descBw.write("</HwTheme>");
				// Closing the writer also closes zos beneath it, which finishes the archive.
				descBw.close();

				zos.close();
			} catch (final Exception e) {
				// A theme that could not be written in full is a failure, not a success.
				Log.d(TAG, "failed", e);
				// zos is null only when the failure came before the file was opened, and in that
				// case nothing is deleted.
				if (zos != null) discard(zos, zipFile);
				return 8;
			}

			return 0;
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();

			// Shown before doInBackground starts; onPostExecute dismisses it for every result.
			progressDialog = new LoadingDialog(activity, R.string.font_local_message_installing_font);
			progressDialog.show();
		}
	}
}
