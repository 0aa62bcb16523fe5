// Stand-in for the ad service library (com.facebook.ads): plain, it never serves an ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    /** Binds nothing: the stand-in never has an ad to show or clicks to track. */
    public void registerViewForInteraction(View adView, MediaView iconView, List<View> clickableViews) {
    }
}
