// Stand-in for the animation library (com.airbnb.lottie): plain, it draws no animation.
package com.airbnb.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that only records whether it was told to play.
 */
public class LottieAnimationView extends ImageView {

    private boolean animating;

    public LottieAnimationView(Context context) {
        super(context);
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Plays the animation: there are no frames to draw, so it only marks the view as playing. */
    public void b() {
        animating = true;
    }

    public boolean isAnimating() {
        return animating;
    }
}
