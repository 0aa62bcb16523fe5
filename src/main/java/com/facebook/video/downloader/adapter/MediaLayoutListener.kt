/*
 * On each global layout pass, sets the ad media view's height to its current width divided by
 * 1.91, so a 382 px width gives 200 px.
 */
package com.facebook.video.downloader.adapter

import android.view.ViewTreeObserver

internal class MediaLayoutListener(private val adHolder: VideoAdapter.AdViewHolder) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        /** Keep the media view at a 1.91:1 aspect ratio */
        adHolder.mvAdMedia.layoutParams.width = adHolder.mvAdMedia.width
        adHolder.mvAdMedia.layoutParams.height = (adHolder.mvAdMedia.width / 1.91f).toInt()
    }
}
