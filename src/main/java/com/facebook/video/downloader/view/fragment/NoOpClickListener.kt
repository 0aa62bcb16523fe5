/*
 * Shared stateless click listener that ignores every click it receives.
 */
package com.facebook.video.downloader.view.fragment

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View?) = Unit
}
