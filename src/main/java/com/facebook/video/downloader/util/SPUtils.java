/*
 * Lazily creates one shared instance over its preferences file and wraps typed reads and writes.
 * The instance is built from WtvApplication's context, so first use must come after
 * WtvApplication.onCreate has run.
 */
package com.facebook.video.downloader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.video.downloader.WtvApplication;

/**
 * Key-value store over its own SharedPreferences file ("sp_utils"), separate from Config's.
 */
public class SPUtils {
    private static final String PREFS_NAME = "sp_utils";
    /**
     * Volatile, so the double-checked creation in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile SPUtils instance;

    private final SharedPreferences prefs;

    private SPUtils(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        if (instance == null) {
            synchronized (SPUtils.class) {
                if (instance == null) {
                    instance = new SPUtils(WtvApplication.getInstance());
                }
            }
        }
        return instance;
    }

    public void put(String key, boolean value) {
        // apply updates memory at once, so a following get sees the new value, and writes to disk
        // in the background.
        prefs.edit().putBoolean(key, value).apply();
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }
}
