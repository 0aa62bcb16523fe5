/*
 * Shared stateless popup dismiss listener whose onDismiss does nothing.
 */
package com.facebook.video.downloader.view.fragment

import android.widget.PopupWindow

internal object NoOpDismissListener : PopupWindow.OnDismissListener {
    override fun onDismiss() = Unit
}
