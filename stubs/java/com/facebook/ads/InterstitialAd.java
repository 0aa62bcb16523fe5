// Stand-in for the ad service library (com.facebook.ads): plain, it never serves an ad.
package com.facebook.ads;

import android.content.Context;

/**
 * Full-screen ad. Every load answers "no fill", so it is never loaded and show() shows nothing.
 */
public class InterstitialAd implements Ad {

    private final String placementId;

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Answers later through the listener set now: onError with code 1001. */
    public void loadAd() {
        NoFill.post(this, listener);
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    /** Returns false: there is no loaded ad to display. */
    public boolean show() {
        return false;
    }
}
