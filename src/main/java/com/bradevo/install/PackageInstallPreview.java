/*
 * Installs a local font APK through the system installer and then sends the user to the font
 * settings. checkInstalled must run before start: it reads the APK's package name and marks the
 * action installed if that package already exists. start then either shows the preview at once or
 * registers a package-added receiver and launches the install; when the receiver sees the same
 * package, it shows the preview. stop unregisters the receiver.
 */
package com.bradevo.install;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.bradevo.R;
import com.bradevo.entry.LocalFontEntry;
import com.bradevo.util.AppUtils;
import com.bradevo.util.FontSettingsHelper;

/**
 * 系统安装字体包预览
 * 
 */
@SuppressWarnings("unused")
public final class PackageInstallPreview extends FontAction {

	/**
	 * Set only by checkInstalled; while it is null, no package-added broadcast matches.
	 */
	private String apkPackageName;
	private PackageAddedReceiver receiver;
	private boolean installed = false;

	private Activity activity;
	private Context context;

	private LocalFontEntry fontEntry;

	public PackageInstallPreview(final Activity activity, final LocalFontEntry fontEntry) {
		this.activity = activity;
		this.context = this.activity.getApplicationContext();

		this.fontEntry = fontEntry;
	}

	@Override
	public final void stop() {
		// 取消监听
		if (receiver != null) {
			receiver.unregister();
			receiver = null;
		}

		super.stop();
	}

	@Override
	public final void start() {
		super.start();

		if (installed) {
			// 已经安装字体包则预览
			showPreview();
		} else {
			// The receiver is registered at most once across repeated starts, so a second start
			// just launches the installer again.
			if (receiver == null) {
				// 创建监听
				receiver = new PackageAddedReceiver();
				receiver.register();
			}

			AppUtils.installApk(context, fontEntry.apkPath);
		}
	}

	/**
	 * 弹出预览
	 */
	private void showPreview() {
		AppUtils.showToast(context, context.getString(R.string.font_local_preview_open_font_style, fontEntry.name));
		FontSettingsHelper.openFontSettings(context);
	}

	@Override
	public final void checkInstalled() {
		final PackageManager pm = context.getPackageManager();

		// Returns null for an unreadable archive, which leaves installed false and apkPackageName
		// unset.
		PackageInfo pinfo = pm.getPackageArchiveInfo(fontEntry.apkPath, 0);
		if (pinfo != null) {
			// 获取APK包名
			apkPackageName = pinfo.packageName;

			// 根据包名判断是否已经安装
			PackageInfo info = null;
			try {
				// NameNotFoundException means the package is not installed, so installed stays
				// false.
				info = pm.getPackageInfo(pinfo.packageName, PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				// Ignore...
			}

			if (info != null) {
				installed = true;
			}
		}
	}

	/**
	 * 包安装广播注册
	 */
	private final class PackageAddedReceiver extends BroadcastReceiver {

		public final void register() {
			final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			intentFilter.addDataScheme("package");
			// Registered on the application context, so it stays registered until stop unregisters
			// it.
			context.registerReceiver(this, intentFilter);
		}

		public final void unregister() {
			context.unregisterReceiver(this);
		}

		@Override
		public final void onReceive(final Context context, final Intent intent) {
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				final Uri data = intent.getData();
				// For package: URIs, the scheme-specific part is the package name.
				final String installedPackageName = data.getEncodedSchemeSpecificPart();

				if (installedPackageName.equals(apkPackageName)) {
					installed = true;
					showPreview();
				}
			}
		}
	}
}
