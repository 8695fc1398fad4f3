/*
 * Stateless static helpers covering package queries, device checks, toasts, hashing, size text and
 * storage paths. Hashing runs as a chain: buildFileName calls hashString, which encodes to UTF-8
 * and calls digestHex, so cache names are 32 upper-case hex characters, or null when MD5 is
 * unavailable. Most lookups catch exceptions and return false or null instead of throwing.
 */
package com.bradevo.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: device and package checks, messages, hashes, sizes and
 * storage.
 */
public class AppUtils {

	/**
	 * @return the application meta-data value under key as a string, or null when it is missing
	 */
	public static String getMetaData(Context context, String key) {
		try {
			// Without GET_META_DATA the metaData bundle is not filled in.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(key) != null) {
				// Meta-data values may be numbers or booleans, so String.valueOf turns them into
				// text.
				return String.valueOf(info.metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	/**
	 * @return the MD5 digest of data as upper-case hex
	 */
	public static String digestHex(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// b & 0xff maps the signed byte to 0..255, so byte -1 prints as "FF"; a 16-byte
				// digest gives 32 characters.
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure yields null, and hashString and buildFileName pass that null on.
			return null;
		}
	}

	/**
	 * True when the ROM reports a MIUI version (system property ro.miui.ui.version.name).
	 */
	public static boolean isXiaomiRom() {
		try {
			// SystemProperties is not public API, so it is reached by reflection; any failure
			// there reads as false, as does a null or empty property.
			Class<?> props = Class.forName("android.os.SystemProperties");
			String version = (String) props.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
			return !TextUtils.isEmpty(version);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * True when the device brand or manufacturer is brand, ignoring case.
	 */
	public static boolean isDeviceBrand(String brand) {
		// brand must not be null, since the comparison is called on it.
		return brand.equalsIgnoreCase(Build.BRAND) || brand.equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Hands the APK file to the system installer.
	 */
	public static void installApk(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// Needed when context is not an Activity, because starting an activity from such a context
		// needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * @return the MD5 hex digest of the string's UTF-8 bytes
	 */
	public static String hashString(String s) {
		// A fixed charset gives the same hash whatever the device's default charset is.
		return digestHex(s.getBytes(Charset.forName("UTF-8")));
	}

	/**
	 * @return the cache file name for url: the MD5 hex of the url
	 */
	public static String buildFileName(String url) {
		return hashString(url);
	}

	/**
	 * @return a human readable size, e.g. "512 B", "1.5 MB"
	 */
	public static String formatSize(long bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		}
		String[] units = {"KB", "MB", "GB", "TB"};
		double size = bytes / 1024.0;
		int unit = 0;
		// Example: 1572864 bytes gives 1536.0 KB, then one division gives 1.5 MB. The loop stops
		// at TB, so larger sizes show as thousands of TB.
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		// Locale.US keeps the decimal point a dot on every device.
		return String.format(Locale.US, "%.1f %s", size, units[unit]);
	}

	/**
	 * @return the string resource formatted with args
	 */
	public static String getFormattedString(Context context, int resId, String[] args) {
		// The cast spreads the array, so each string fills its own format placeholder.
		return String.format(context.getString(resId), (Object[]) args);
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			// An unknown package throws NameNotFoundException, which is caught and reported as
			// false.
			return context.getPackageManager().getPackageInfo(packageName, 0) != null;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Starts the package's launcher activity; nothing happens when it has none.
	 */
	public static void launchPackage(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * @return the external storage roots: the primary one, then the other volumes that hold this
	 * app's external files folders
	 */
	public static List<String> getStorageRoots(Context context) {
		List<String> roots = new ArrayList<String>();
		roots.add(Environment.getExternalStorageDirectory().getPath());
		// Entries can be null for volumes that are not mounted, hence the skip below.
		File[] dirs = context.getExternalFilesDirs(null);
		if (dirs != null) {
			for (File dir : dirs) {
				if (dir == null) {
					continue;
				}
				// e.g. /storage/sdcard1/Android/data/<package>/files -> /storage/sdcard1
				String path = dir.getPath();
				// i > 0 keeps paths that lack the marker unchanged.
				int i = path.indexOf("/Android/data/");
				if (i > 0) {
					path = path.substring(0, i);
				}
				// Example: /storage/emulated/0/Android/data/<package>/files trims to
				// /storage/emulated/0, which already matches the primary root and is skipped; the
				// trailing-slash check catches the same root written with a final slash.
				if (!roots.contains(path) && !roots.contains(path + "/")) {
					roots.add(path);
				}
			}
		}
		return roots;
	}

	/**
	 * True when the file system holding dirPath has at least bytes available.
	 */
	public static boolean hasEnoughSpace(long bytes, String dirPath) {
		StatFs stat = new StatFs(dirPath);
		// Counts only the space available to this app, not the whole free space.
		return stat.getAvailableBytes() >= bytes;
	}
}
