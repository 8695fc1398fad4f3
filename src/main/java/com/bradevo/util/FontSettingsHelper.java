/*
 * Detects and opens system font and theme screens by probing fixed activity components, and picks
 * a default font-install mode from build properties and installed packages. Probes go through
 * PackageManager queries, and each open tries one component after another, catching one failure to
 * try the next. A mode stored through SettingsStore overrides the computed default, and the ads
 * switch is read from the same store.
 */
package com.bradevo.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.bradevo.AppConfig;
import com.bradevo.settings.SettingsStore;

import java.util.List;

public class FontSettingsHelper {
	private static final String TAG = FontSettingsHelper.class.getSimpleName();

	/**
	 * True only if one of the two explicit components resolves. A lookup exception counts as
	 * absent.
	 */
	public static boolean hasFontSettings(Context context) {
		try {
			Intent intent = new Intent();
			intent.setClassName("com.android.settings", "com.android.settings.flipfont.FontListProgressActivity");
			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (list != null && list.size() > 0) {
				return true;
			}
			
			intent = new Intent();
			intent.setClassName("com.sec.android.easysettings", "com.sec.android.easysettings.font.FontSetting");
			list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (list != null && list.size() > 0) {
				return true;
			}
		} catch (Exception e) {
			// ignore
		}
		return false;
	}
	
	/**
	 * Tries the same two components in the same order as hasFontSettings, then the generic display
	 * settings. Only a failure of that last start reaches the caller. FLAG_ACTIVITY_NEW_TASK lets
	 * a context that is not an activity start them.
	 */
	public static void openFontSettings(final Context context) {
		try {
			Intent intent = new Intent();
			intent.setClassName("com.android.settings", "com.android.settings.flipfont.FontListProgressActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			try {
				Intent intent = new Intent();
				intent.setClassName("com.sec.android.easysettings", "com.sec.android.easysettings.font.FontSetting");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e1) {
				Intent intent = new Intent(android.provider.Settings.ACTION_DISPLAY_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}
	
	/**
	 * Font install mode.
	 * @return the stored mode; its default is 2 when AppConfig.adsHidden is set,
	 * 3 on Xiaomi devices, 4 when the Huawei theme manager is present, else 1
	 */
	public static int getFontInstallMode(Context context) {
        // The default is worked out on every call, even when a stored mode exists. The ads check
        // comes first, so it wins over every device check.
        int defaultFontInstallMode;
        if (AppConfig.adsHidden) {
            defaultFontInstallMode = 2;
        } else if ((!TextUtils.isEmpty(Build.BRAND) && Build.BRAND.toLowerCase().contains("xiaomi"))
                || (!TextUtils.isEmpty(Build.DISPLAY) && Build.DISPLAY.toLowerCase().contains("xiaomi"))
                || AppUtils.isXiaomiRom()) {
            // Build.BRAND and Build.DISPLAY are matched as lowercase substrings, so the word in
            // any case anywhere in either string selects mode 3, as does AppUtils.isXiaomiRom.
            defaultFontInstallMode = 3;
        } else {
            if (isHuaweiThemeManagerAvailable(context)) {
                defaultFontInstallMode = 4;
            } else {
                defaultFontInstallMode = 1;
            }
        }
        return SettingsStore.getInt(context, "font_install_mode", defaultFontInstallMode);
	}
	
	/**
	 * True when the user has switched ads off (the stored ads_enabled switch is false).
	 */
	public static boolean shouldHideAds(Context context) {
		return !SettingsStore.getBoolean(context, "ads_enabled");
	}

	/**
	 * Relies on the package's launch intent. The explicit-activity query runs only when that
	 * lookup throws, so a null launch intent returns false.
	 */
	private static boolean isHuaweiThemeManagerAvailable(Context context) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(
                    "com.huawei.android.thememanager");
            if (launchIntent != null) {
                return true;
            }
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setClassName("com.huawei.android.thememanager", "com.huawei.android.thememanager.HwThemeManagerActivity");
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null && list.size() > 0) {
                return true;
            }
        }
        return false;
    }
	
	/**
	 * A missing package leaves launchIntent null, and the NullPointerException from addFlags sends
	 * control to the explicit-component fallback. Failures there are swallowed.
	 */
	public static void openHuaweiThemeManager(final Context context) {
		try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(
                    "com.huawei.android.thememanager");
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent();
                intent.setClassName("com.huawei.android.thememanager", "com.huawei.android.thememanager.HwThemeManagerActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e1) {
                
            }
        }
	}
}
