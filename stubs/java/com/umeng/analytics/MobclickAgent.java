// Stand-in for the analytics library (com.umeng.analytics): plain, it only logs, under tag "MobclickAgent".
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Each call writes one line to android.util.Log instead of reporting anywhere.
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    /** Logs "onEvent <id> <label>". */
    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "onEvent " + eventId + " " + label);
    }

    /** Logs "onEvent <id> <map>", the map as Map.toString() prints it. */
    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Log.i(TAG, "onEvent " + eventId + " " + attributes);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void reportError(Context context, Throwable error) {
        Log.e(TAG, "reportError " + error, error);
    }
}
