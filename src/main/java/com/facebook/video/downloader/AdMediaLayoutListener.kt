/*
 * Keeps an ad media view at a 1.91:1 width-to-height ratio on each global layout; for example, a
 * width of 382 gives a height of 200.
 */
package com.facebook.video.downloader

import android.view.ViewTreeObserver
import com.facebook.ads.MediaView

internal class AdMediaLayoutListener(private val view: MediaView) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        view.layoutParams.width = view.width
        view.layoutParams.height = (view.width / 1.91F).toInt()
    }
}
