/*
 * Static helpers that read and write single keys in one private preferences file, each call
 * fetching the file through prefs. Writes use commit, so each value is stored before the setter
 * returns. The boolean getter counts a missing key as true, while the int and string getters
 * return the caller's default.
 */
package com.bradevo.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in one SharedPreferences file.
 */
public class SettingsStore {
    private static final String PREFS_NAME = "settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A switch that was never stored counts as on.
     */
    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, true);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        // commit writes on the calling thread; its success result is not checked.
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }
}
