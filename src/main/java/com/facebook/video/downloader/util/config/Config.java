package com.facebook.video.downloader.util.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.video.downloader.WtvApplication;

/**
 * App settings kept in the "config" SharedPreferences file of the application. Values are
 * written with apply(), so a read right after a set already sees the new value.
 */
public class Config {
    /** Turns on the debug-only toasts of ToastUtils. */
    public static boolean IS_DEBUG = false;

    private static final String PREFS_NAME = "config";

    public static class Const {
        public static final long MILLIS_PER_SECOND = 1000L;
    }

    private static SharedPreferences prefs() {
        return WtvApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean get(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static String get(String key, String def) {
        return prefs().getString(key, def);
    }

    /**
     * Never null: an absent key reads as "", so callers can check length() directly.
     */
    public static String get(String key) {
        return get(key, "");
    }

    public static void set(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void set(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
