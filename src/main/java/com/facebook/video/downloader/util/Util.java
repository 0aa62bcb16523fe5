package com.facebook.video.downloader.util;

import android.content.Context;

public class Util {

    /** Width of the display in pixels, for the current orientation. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
