// Stand-in for the ad service library (com.facebook.ads): plain, it never serves an ad.
package com.facebook.ads;

/**
 * Callbacks shared by native and interstitial ads. With the stand-in only onError is ever called.
 */
public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
