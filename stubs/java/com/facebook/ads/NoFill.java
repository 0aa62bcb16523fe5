// Stand-in for the ad service library (com.facebook.ads): plain, it never serves an ad.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * The one answer every load gets: onError with code 1001 "No fill", posted to the main looper so
 * it arrives after loadAd has returned, never inside the caller's frame.
 */
final class NoFill {

    static final int ERROR_CODE = 1001;

    private NoFill() {
    }

    /** A null listener (none set before loadAd) gets nothing. */
    static void post(Ad ad, AdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onError(ad, new AdError(ERROR_CODE, "No fill")));
    }
}
