/*
 * Installs a LocalFontEntry's extracted TTFs as system fonts on a rooted device. start asks for
 * languages, then InstallFontTask checks for root and backs up the current fonts through
 * BackupFontCollector. It then remounts /system read-write and copies each chosen TTF over its
 * system file. Back on the main thread, it shows a success or no-root dialog. installTask is set
 * when a task is made and cleared only in onPostExecute, which keeps runs from overlapping.
 */
package com.bradevo.install;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.bradevo.R;
import com.bradevo.collector.BackupFontCollector;
import com.bradevo.entry.LocalFontEntry;
import com.bradevo.root.RootShell;
import com.bradevo.ui.activity.BackupFontPreviewActivity;
import com.bradevo.ui.dialog.LoadingDialog;
import com.bradevo.util.AppUtils;

import java.io.File;

/**
 * Root mode: backs up the current system fonts, then writes the chosen TTFs over them through the
 * root shell, as a backup restore does, and offers a reboot.
 */
public final class SystemFontInstaller extends FontAction {

	/**
	 * Non-null while an install runs, so a second one can't start before it ends.
	 */
	InstallFontTask installTask = null;

	Activity activity;
	Context context;

	private LocalFontEntry fontEntry;

	public SystemFontInstaller(final Activity activity, final LocalFontEntry fontEntry) {
		this.activity = activity;
		this.context = this.activity.getApplicationContext();

		this.fontEntry = fontEntry;

		if (new File(fontEntry.getChineseFontPath()).exists()) {
			chineseSelected = true;
		}
	}

	@Override
	public final void start() {
		super.start();
		// Returns while an install is running, so two tasks never write /system/fonts at once.
		if (installTask != null) return;

		chooseLanguages(activity, new Runnable() {
			@Override
			public void run() {
				installTask = new InstallFontTask();
				installTask.execute();
			}
		});
	}

	final class InstallFontTask extends AsyncTask<Object, Object, Integer> {

		private LoadingDialog progressDialog;

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			progressDialog = new LoadingDialog(activity, R.string.font_local_message_installing_font);
			progressDialog.show();
		}

		/** 10 when there is no root; else 0 once the copies were made. */
		@Override
		protected final Integer doInBackground(final Object... params) {
			// RootShell.isRooted runs id through su; without uid 0 nothing is touched.
			if (!RootShell.isRooted()) return 10;

			// The backup comes before the remount and the copies, so the fonts in place are saved
			// before any is overwritten.
			BackupFontCollector.backupFonts(context);
			// RootShell.remount takes the top folder of this path, so /system is remounted
			// read-write.
			RootShell.remount("/system/fonts/", "RW");

			// The same system files that a backup restore writes, with no fallback config of its own.
			if (chineseSelected) {
				BackupFontPreviewActivity.copyFont(fontEntry.getChineseFontPath(), "/system/fonts/DroidSansFallback.ttf");
				// On vivo devices the Chinese font also replaces NanumGothic.ttf.
				if (AppUtils.isDeviceBrand("vivo")) {
					BackupFontPreviewActivity.copyFont(fontEntry.getChineseFontPath(), "/system/fonts/NanumGothic.ttf");
				}
			}
			if (englishSelected) {
				BackupFontPreviewActivity.copyFont(fontEntry.getEnglishFontPath(), "/system/fonts/DroidSans.ttf");
			}

			return 0;
		}

		@Override
		protected final void onPostExecute(final Integer result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			switch (result) {
			case 0:
				BackupFontPreviewActivity.showInstallSuccessDialog(activity);
				break;
			case 10:
				BackupFontPreviewActivity.showNoRootDialog(activity);
				break;
			// Any other code just closes the loading dialog.
			default:
				break;
			}

			// Cleared last, so a later start can run again.
			installTask = null;
		}
	}
}
