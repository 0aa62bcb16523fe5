// Stand-in for the ad service library (com.facebook.ads): plain, it never serves an ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * The ad's choices icon; empty, as no ad is ever loaded.
 */
public class AdChoicesView extends View {

    public AdChoicesView(Context context, NativeAdBase ad, boolean flag) {
        super(context);
    }
}
