package com.ln.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's string store, kept apart from the "sharepreference" file that the settings screen
 * reads directly. An absent key reads "", never null.
 */
public class PrefsHelper {
    private static final String STORE = "prefs_helper";

    /**
     * Writes the first-run marks where nothing is stored yet: "SetPasscode" reads "0" until the
     * settings screen applies the default wallpaper.
     */
    public static void prepare(Context context) {
        // Only a missing key is filled, so a stored Yes or No survives restarts.
        if (!store(context).contains("SetPasscode")) {
            putString(context, "SetPasscode", "0");
        }
    }

    public static String getString(Context context, String key) {
        return store(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // commit() writes to disk before returning, unlike apply().
        store(context).edit().putString(key, value).commit();
    }

    private static SharedPreferences store(Context context) {
        // MODE_MULTI_PROCESS reloads the file on each get if another process changed it.
        return context.getSharedPreferences(STORE, Context.MODE_MULTI_PROCESS);
    }
}
