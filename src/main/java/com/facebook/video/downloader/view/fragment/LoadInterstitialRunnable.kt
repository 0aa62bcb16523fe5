/*
 * Stateless singleton Runnable that calls AdUtils.loadDownloadInter each time it runs.
 */
package com.facebook.video.downloader.view.fragment

import com.facebook.video.downloader.util.AdUtils

internal object LoadInterstitialRunnable : Runnable {
    override fun run() {
        AdUtils.loadDownloadInter()
    }
}
