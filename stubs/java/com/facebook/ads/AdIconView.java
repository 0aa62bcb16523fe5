// Stand-in for the ad service library (com.facebook.ads): plain, it never serves an ad.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Container for an ad's icon; a MediaView, since the app passes it where a MediaView is taken.
 */
public class AdIconView extends MediaView {

    public AdIconView(Context context) {
        super(context);
    }

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
