/*
 * String tags for RxBus events; posts and @Subscribe handlers are matched by these values, so
 * DownloadManagerFragment.finishDownload receives only posts made under FINSH_DOWN_TASK.
 */
package com.facebook.video.downloader.util

object BusAction {
    const val REFRESH_AD = "REFRESH_AD"
    const val REFRESH_PROGRESS_AD = "REFRESH_PROGRESS_AD"
    const val REFRESH_PROGRESS_FINISH_AD = "REFRESH_PROGRESS_FINISH_AD"
    const val SHOW_DOWNLOADING_AD_POPU = "SHOW_DOWNLOADING_AD_POPU"
    /**
     * Matching uses the value "SHOW_FINISH_", not the constant's name, which differs from it.
     */
    const val SHOW_FINISHED ="SHOW_FINISH_"
    const val SHAKE = "SHAKE"
    const val DOWN_LOAD = "download"
    const val FINSH_DOWN_TASK = "FINISH_DOWNLOAD"
    const val SHOW_PROGRESS_FINISHED = "SHOW_PROGRESS_FINISHED"
    const val SHOW_LAST = "SHOW_LAST"
    const val ADD_DOWN_TASK = "ADD_DOWN_TASK"
    const val UPDATE_DOWN_TASK = "UPDATE_DOWN_TASK"
    const val HIDE_GUIDE = "HIDE_GUIDE"
    const val ADD_TAB = "ADD_TAB"
    const val LOAD_URL_FROM_SEARCH = "LOAD_URL_FROM_SEARCH"
    const val REFRESH_SEARCH = "REFRESH_SEARCH"
}
