package com.facebook.video.downloader.util;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class AnimateUtils {

    /**
     * A left-right shake of the view's translationX: it swings by shakeDelta px to each side with
     * a shrinking amplitude and ends where it started. Not started here; the caller starts and
     * cancels it.
     */
    public static ObjectAnimator shakeKeyframe(View view, int shakeDelta, long duration) {
        PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.10f, -shakeDelta),
                Keyframe.ofFloat(.26f, shakeDelta),
                Keyframe.ofFloat(.42f, -shakeDelta),
                Keyframe.ofFloat(.58f, shakeDelta),
                Keyframe.ofFloat(.74f, -shakeDelta / 2f),
                Keyframe.ofFloat(.90f, shakeDelta / 2f),
                Keyframe.ofFloat(1f, 0f));
        return ObjectAnimator.ofPropertyValuesHolder(view, holder).setDuration(duration);
    }
}
