/*
 * Toggles one download row between running and paused, using the action button's tag under
 * R.id.action as the state. A tag of "start" means the task is running, so a click pauses it and
 * sets type 2. Otherwise a click resumes the task through addTask and sets type 1.
 */
package com.facebook.video.downloader.adapter

import android.view.View
import com.facebook.video.downloader.R
import com.facebook.video.downloader.model.VideoModel
import com.facebook.video.downloader.util.DownloadUtils2

internal class PauseResumeClickListener(
    private val holder: ProgressAdapter.ProgressViewHolder,
    private val video: VideoModel
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (holder.actionView.getTag(R.id.action) == "start") {
            DownloadUtils2.getInstance().pauseTask(video)
            holder.actionView.setImageResource(R.drawable.new_download)
            video.type = 2
            holder.actionView.setTag(R.id.action, "pause")
        } else {
            holder.actionView.setImageResource(R.drawable.new_pause)
            DownloadUtils2.getInstance().addTask(video)
            video.type = 1
            holder.actionView.setTag(R.id.action, "start")
        }
    }
}
