/*
 * Wraps one private SharedPreferences file through the app context; readers get the given
 * defaults, or false for flags, when a key was never written, and writers save with apply.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.App;

/**
 * The app's settings, all kept in one preferences file. Flags read before they were written are
 * false.
 */
public class SharedPreUtil {
    private static final String PREF_NAME = "moviecombine_pref";

    /**
     * Looked up on every call; the platform returns the same instance for the same name.
     */
    private static SharedPreferences getPreferences() {
        return App.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) {
        return getPreferences().contains(key);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static boolean getBoolean(String key) {
        return getBooleanWithDefault(key, false);
    }

    public static boolean getBooleanWithDefault(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    /**
     * apply updates memory at once and writes to disk in the background, so an immediate read sees
     * the value.
     */
    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }
}
