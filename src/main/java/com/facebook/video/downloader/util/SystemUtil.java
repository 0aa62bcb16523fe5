package com.facebook.video.downloader.util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class SystemUtil {

    /**
     * Colours the status bar of the activity's window. Does nothing below API 21, where the
     * window has no status bar colour.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (!aboveApiLevel(Build.VERSION_CODES.LOLLIPOP)) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** True when the device runs the given API level or a newer one. */
    public static boolean aboveApiLevel(int level) {
        return Build.VERSION.SDK_INT >= level;
    }
}
