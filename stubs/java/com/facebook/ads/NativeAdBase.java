// Stand-in for the ad service library (com.facebook.ads): plain, it never serves an ad.
package com.facebook.ads;

import android.content.Context;

/**
 * Common part of native and native banner ads. Every load answers "no fill", so the ad is never
 * loaded and its text getters return null.
 */
public abstract class NativeAdBase implements Ad {

    /** What a load caches before it reports the ad as loaded. */
    public enum MediaCacheFlag {
        ALL
    }

    private final String placementId;

    private NativeAdListener listener;

    NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Answers later through the listener set now: onError with code 1001. */
    public void loadAd() {
        NoFill.post(this, listener);
    }

    public void loadAd(MediaCacheFlag flag) {
        loadAd();
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Nothing was loaded, so nothing can have gone stale. */
    public boolean isAdInvalidated() {
        return false;
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    /** No views are ever registered, so there is nothing to release. */
    public void unregisterView() {
    }

    /** Nothing is ever loaded, so there is nothing to free. */
    public void destroy() {
    }
}
