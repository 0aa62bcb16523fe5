/*
 * Stateless singleton click listener whose onClick does nothing, like NoOpClickListener.
 */
package com.facebook.video.downloader.view.fragment

import android.view.View

internal object PlaceholderClickListener : View.OnClickListener {
    override fun onClick(view: View?) = Unit
}
