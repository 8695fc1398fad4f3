/*
 * Reads string parameters from a private SharedPreferences file named remote_config, with a
 * boolean view layered on the stored string.
 */
package com.bradevo.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's cache of remote parameters, a SharedPreferences file of its own ("remote_config").
 * Values are stored there as strings.
 */
public class RemoteConfig {
    private static final String PREFS_NAME = "remote_config";

    /**
     * Looked up on every call; the Context returns the same instance for the same name.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored value, or null when the key is missing
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    /**
     * @return the stored value, or def when the key is missing
     */
    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    /**
     * Parses the stored string ("true" is true, anything else false); def when the key is missing.
     */
    public static boolean getBoolean(Context context, String key, boolean def) {
        String value = getString(context, key);
        // Whitespace is trimmed first, so " true " reads as true, and parseBoolean ignores case,
        // so "TRUE" does too.
        return value == null ? def : Boolean.parseBoolean(value.trim());
    }
}
