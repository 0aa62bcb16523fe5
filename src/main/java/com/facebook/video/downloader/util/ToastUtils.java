/*
 * Shows short, long or centred toasts with the application context, and each one is posted through
 * ThreadUtils.postOnUI. The resource-id overloads resolve their string and then call the string
 * versions. The debug variants forward to show only when Config.IS_DEBUG is set.
 */
package com.facebook.video.downloader.util;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.facebook.video.downloader.WtvApplication;
import com.facebook.video.downloader.util.concurrent.ThreadUtils;
import com.facebook.video.downloader.util.config.Config;

public class ToastUtils {

    /**
     * A null or empty message shows nothing, so callers need not check first; msg is final because
     * the Runnable captures it.
     */
    public static void show(final String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ThreadUtils.postOnUI(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(WtvApplication.getInstance(),
                            msg,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showLong(final String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ThreadUtils.postOnUI(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(WtvApplication.getInstance(),
                            msg,
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * The string is resolved before anything is posted, so an unknown resId makes getString throw
     * Resources.NotFoundException on the caller's thread.
     */
    public static void show(int resId) {
        show(WtvApplication.getInstance().getString(resId));
    }

    public static void showCenter(final String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ThreadUtils.postOnUI(new Runnable() {
                @Override
                public void run() {
                    Toast t = Toast.makeText(WtvApplication.getInstance(), msg, Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                }
            });
        }
    }

    public static void showCenter(int resId) {
        showCenter(WtvApplication.getInstance().getString(resId));
    }

    /**
     * Both debugShow overloads do nothing unless Config.IS_DEBUG is true; otherwise they behave
     * exactly like show.
     */
    public static void debugShow(String msg) {
        if (Config.IS_DEBUG) {
            show(msg);
        }
    }

    public static void debugShow(int resId) {
        if (Config.IS_DEBUG) {
            show(resId);
        }
    }
}
