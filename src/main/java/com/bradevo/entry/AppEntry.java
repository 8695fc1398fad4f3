/*
 * Wraps an installed application's ApplicationInfo and fills in the inherited name and size plus
 * installTime; those fields stay empty until loadAppInfo runs.
 */
package com.bradevo.entry;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;
import java.lang.reflect.Field;

public class AppEntry extends EntryBase {
	
	private static final String TAG = AppEntry.class.getSimpleName();

	public long installTime;
	
	public boolean selected;
	
	public ApplicationInfo appInfo;
	
	public AppEntry(ApplicationInfo info) {
		appInfo = info;
	}
	
	/**
	 * Always returns true: each lookup that fails falls back instead of aborting, with the label
	 * falling back to the package name and size or time falling back to 0.
	 */
	public final boolean loadAppInfo(Context context) {
	       
        CharSequence label = appInfo.loadLabel(context.getPackageManager());
        if (label != null) {
        	name = label.toString();
        } else {
        	name = appInfo.packageName;
        }
        
        try {
        	File f = new File(appInfo.sourceDir);
        	size = f.length();
        } catch (Exception e) {
        	size = 0;
        }
        
        // From GINGERBREAD on, the time is PackageInfo's lastUpdateTime, read through reflection;
        // earlier releases use the APK file's modification time. Both are milliseconds since the
        // epoch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
        	try {
        		PackageInfo pi = context.getPackageManager().getPackageInfo(appInfo.packageName, 0);
        		Field f = PackageInfo.class.getDeclaredField("lastUpdateTime");
        		installTime = f.getLong(pi);
        	} catch (Exception e) {
        		installTime = 0;
        	}
        } else {
        	try {
        		File f = new File(appInfo.sourceDir);
        		installTime = f.lastModified();
        	} catch (Exception e) {
        		installTime = 0;
        	}
        }
        
        return true;
	}
}
