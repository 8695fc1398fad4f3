/*
 * Packs a LocalFontEntry's extracted Chinese and/or English TTF into a MIUI theme archive (.mtz)
 * under MIUI/theme on external storage. start has the user pick languages through the inherited
 * chooseLanguages, and its callback runs ThemeBuildTask. The task shows a loading dialog, writes
 * the archive in the background, then on success shows a dialog whose button opens the theme
 * manager if it is installed. Which fonts go in depends on the inherited chineseSelected and
 * englishSelected flags.
 */
package com.bradevo.install;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bradevo.R;
import com.bradevo.entry.LocalFontEntry;
import com.bradevo.ui.dialog.ConfirmDialog;
import com.bradevo.ui.dialog.LoadingDialog;
import com.bradevo.util.AppUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * MIUI theme mode: packs the chosen TTFs into a theme file under MIUI/theme/ on external storage
 * and points the user to the theme manager.
 */
public final class LocalFontInstaller extends FontAction {

	private static final String TAG = LocalFontInstaller.class.getSimpleName();

	/**
	 * Opened after a successful build so the user can apply the theme there.
	 */
	private static final String THEME_MANAGER_PACKAGE = "com.android.thememanager";

	Activity activity;
	/**
	 * Application context, used for the theme-manager lookup and the app name; dialogs use the
	 * activity.
	 */
	Context context;

	private LocalFontEntry fontEntry;

	public LocalFontInstaller(final Activity activity, final LocalFontEntry fontEntry) {
		this.activity = activity;
		this.context = this.activity.getApplicationContext();

		this.fontEntry = fontEntry;

		// Chinese is preselected only when its TTF has been extracted.
		if (new File(fontEntry.getChineseFontPath()).exists()) {
			chineseSelected = true;
		}
	}

	@Override
	public final void start() {
		super.start();

		chooseLanguages(activity, new Runnable() {
			@Override
			public void run() {
				// The build starts only from the callback handed to chooseLanguages.
				new ThemeBuildTask().execute();
			}
		});
	}

	final class ThemeBuildTask extends AsyncTask<Object, Object, Integer> {

		private LoadingDialog progressDialog;

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			progressDialog = new LoadingDialog(activity, R.string.font_local_message_installing_font);
			progressDialog.show();
		}

		@Override
		protected final Integer doInBackground(final Object... params) {
			// Runs on the AsyncTask worker thread; the code goes to onPostExecute on the main
			// thread.
			return buildTheme();
		}

		@Override
		protected final void onPostExecute(final Integer result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			// Only success shows a dialog; code 8 just closes the loading dialog.
			if (result == 0) {
				final ConfirmDialog confirmDialog = new ConfirmDialog(activity, R.string.font_dialog_message_install_success_miui);
				confirmDialog.setTitle(R.string.common_hint);
				confirmDialog.getLeftButton().setText(R.string.common_i_know);
				confirmDialog.getRightButton().setVisibility(View.GONE);
				confirmDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						if (AppUtils.isPackageInstalled(context, THEME_MANAGER_PACKAGE)) {
							AppUtils.launchPackage(context, THEME_MANAGER_PACKAGE);
						}
					}
				});
				// Skipped while the activity is finishing, as its window may already be gone.
				if (!activity.isFinishing()) confirmDialog.show();
			}
		}

		/** Writes MIUI/theme/<name>.mtz; 0 when written, 8 when the folder or file can't be had. */
		private Integer buildTheme() {
			File zipFile = null;
			ZipOutputStream zos = null;
			try {
				// Canonical path plus a trailing separator, so the prefix check below cannot pass
				// for a sibling folder such as MIUI/themeX.
				final String themeDirPath = new File(Environment.getExternalStorageDirectory(), "MIUI/theme").getCanonicalPath() + File.separator;
				zipFile = new File(themeDirPath + fontEntry.name + ".mtz");
				// A name whose canonical path leaves the theme folder, e.g. one containing "../", is refused.
				if (!zipFile.getCanonicalPath().startsWith(themeDirPath)) return 8;
				// The parent is the theme folder itself, since the canonical check above confirmed
				// the file lies inside it.
				final File parent = zipFile.getParentFile();
				// mkdirs creates MIUI/theme on first use; if that fails, the result is 8.
				if (!parent.exists() && !parent.mkdirs()) return 8;

				zos = new ZipOutputStream(new FileOutputStream(zipFile));
				// Each font goes in only if it is selected and still on disk, under the system
				// font name a theme replaces: DroidSansFallback for Chinese, Roboto-Regular for
				// English.
				if (chineseSelected && new File(fontEntry.getChineseFontPath()).exists()) {
					HwThemeExport.ThemeExportTask.addFileToZip(fontEntry.getChineseFontPath(), "fonts/DroidSansFallback.ttf", zos);
				}
				if (englishSelected && new File(fontEntry.getEnglishFontPath()).exists()) {
					HwThemeExport.ThemeExportTask.addFileToZip(fontEntry.getEnglishFontPath(), "fonts/Roboto-Regular.ttf", zos);
				}

				// The name and the app name are HTML-escaped, so characters such as & or < keep
				// description.xml well-formed.
				final String title = fontEntry.name != null ? TextUtils.htmlEncode(fontEntry.name) : null;
				final String author = TextUtils.htmlEncode(context.getString(R.string.app_name));
				zos.putNextEntry(new ZipEntry("description.xml"));
				// The writer wraps the zip stream, so what it writes lands inside the
				// description.xml entry.
				final BufferedWriter descBw = new BufferedWriter(new OutputStreamWriter(zos, "UTF-8"));
				descBw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
				descBw.write("<MIUI-Theme>\n");
				descBw.write("    <title>" + title + "</title>\n");
				descBw.write("    <designer>" + author + "</designer>\n");
				descBw.write("    <author>" + author + "</author>\n");
				descBw.write("    <version>1.0</version>\n");
				descBw.write("</MIUI-Theme>");
				// Closing the writer finishes the zip, so description.xml is the last entry.
				descBw.close();
			} catch (final Exception e) {
				Log.d(TAG, "failed", e);
				if (zos != null) HwThemeExport.ThemeExportTask.discard(zos, zipFile);
				return 8;
			}

			return 0;
		}
	}
}
