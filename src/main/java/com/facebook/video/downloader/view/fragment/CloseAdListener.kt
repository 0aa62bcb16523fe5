/*
 * Click listener that hides the given layout by setting it to GONE.
 */
package com.facebook.video.downloader.view.fragment

import android.view.View

    internal class CloseAdListener(private val layout: View) : View.OnClickListener {
        override fun onClick(v: View?) {
            layout.visibility = View.GONE
        }

    }
