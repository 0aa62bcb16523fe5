package com.facebook.video.downloader.view.fragment

import android.view.ViewTreeObserver
import com.facebook.ads.MediaView

internal class AdMediaLayoutListener(
    private val mediaView: MediaView
) : ViewTreeObserver.OnGlobalLayoutListener {
    // Sizes the ad media to its current width at a 1.91:1 aspect ratio.
    override fun onGlobalLayout() {
        val layoutParams = mediaView.layoutParams
        layoutParams.width = mediaView.width
        // A width of 1000 px gives 523 px: the fraction is truncated, not rounded.
        layoutParams.height = (mediaView.width / 1.91f).toInt()
    }
}
