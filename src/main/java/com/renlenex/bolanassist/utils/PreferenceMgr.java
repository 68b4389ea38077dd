/*
 * Reads and writes settings kept in SharedPreferences files opened in private mode through sp.
 * Calls without a file name use "setting", and only put and getString accept another file. Every
 * write goes through put, which chooses the typed setter from the value's runtime class and
 * commits with apply.
 */
package com.renlenex.bolanassist.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences access. The forms without a file name use the app's default file.
 */
public class PreferenceMgr {
    private static final String DEFAULT_FILE = "setting";

    private static SharedPreferences sp(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        put(context, DEFAULT_FILE, key, value);
    }

    /**
     * Any other class, such as Double or String, is stored as its toString text, so 1.5 comes back
     * only through getString, as "1.5". A null value is passed as a null string, which
     * SharedPreferences treats as removing the key.
     */
    public static void put(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = sp(context, file).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // right after put already sees the new value.
        editor.apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getString(context, DEFAULT_FILE, key, defaultValue);
    }

    public static String getString(Context context, String file, String key, String defaultValue) {
        return sp(context, file).getString(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return sp(context, DEFAULT_FILE).getInt(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return sp(context, DEFAULT_FILE).getLong(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return sp(context, DEFAULT_FILE).getBoolean(key, defaultValue);
    }

    public static void remove(Context context, String key) {
        sp(context, DEFAULT_FILE).edit().remove(key).apply();
    }
}
