/*
 * Shows the download manager's tasks, one row each with title, total and downloaded size, cover,
 * progress bar, and pause/resume and delete buttons, backed by the caller's videos list. addVideo
 * shows a video and starts its task in DownloadUtils2, while appendVideo only shows it. Binding
 * tags the progress bar with the video id, and indexOfVideoId maps an id back to a row. Pause and
 * resume are handled by PauseResumeClickListener through the action button's tag. Delete removes
 * the task, the row and the stored greenDAO record.
 */
package com.facebook.video.downloader.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.daimajia.numberprogressbar.NumberProgressBar
import com.facebook.video.downloader.R
import com.facebook.video.downloader.WtvApplication
import com.facebook.video.downloader.model.GreenDaoManager
import com.facebook.video.downloader.model.VideoModel
import com.facebook.video.downloader.util.DownloadUtils2
import com.facebook.video.downloader.util.LogUtils
import java.text.DecimalFormat

internal class ProgressAdapter(private val videos: ArrayList<VideoModel>, private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * "#.00" drops the leading zero below 1, so callers prefix "0". For example, 524288 bytes is
     * 0.5 MB, which formats as ".50MB" (",50MB" with a comma decimal separator) and becomes "0.50MB".
     */
    private val sizeFormat = DecimalFormat("#.00")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_progress_manager, parent, false)
        return ProgressViewHolder(view)
    }

    fun addVideo(video: VideoModel) {
        videos.add(video)
        notifyItemInserted(videos.size - 1)
        // The row is inserted before the task is queued.
        DownloadUtils2.getInstance().addTask(video)
    }

    override fun getItemCount(): Int {
        return videos.size
    }

    /**
     * A linear scan that returns the first index holding that id, or -1 if none does; for ids [5,
     * 9], id 9 gives 1.
     */
    fun indexOfVideoId(id: Long): Int {
        for (video in videos) {
            if (id == video.id) {
                return videos.indexOf(video)
            }
        }
        return -1
    }

    fun removeVideo(video: VideoModel) {
        // The index is found before removal, since afterwards the video is no longer in the list
        // to look up.
        val position = indexOfVideoId(video.id)
        videos.remove(video)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, videos.size)
    }

    /**
     * Unlike addVideo, this leaves DownloadUtils2 untouched, so it suits videos whose task is
     * already known.
     */
    fun appendVideo(video: VideoModel) {
        videos.add(video)
        notifyItemInserted(videos.size - 1)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val progressViewHolder = holder as ProgressViewHolder
        val video = videos[position]
        progressViewHolder.titleView.text = video.title
        // The bar's tag holds the video id, tying the bar to a video rather than to a row
        // position.
        progressViewHolder.progressBar.tag = video.id

        // Bytes are converted to MB, so 524288 becomes "0.50MB" after the leading-zero fix.
        var totalSize: String = sizeFormat.format(video.size * 1.0 / 1024 / 1024) + "MB"
        if (totalSize.startsWith(sizeFormat.decimalFormatSymbols.decimalSeparator)) {
            totalSize = "0$totalSize"
        }

        progressViewHolder.sizeView.text = totalSize
        if (video.cover != null) {
            Glide.with(WtvApplication.getInstance())
                .applyDefaultRequestOptions(
                    RequestOptions()
                        .error(R.drawable.video)
                        .placeholder(R.drawable.video)
                )
                .load(video.cover)
                .transition(DrawableTransitionOptions.withCrossFade(300))
                .into(progressViewHolder.coverView)
        }

        var currentSize: String =
            sizeFormat.format(video.currentSize * 1.0 / 1024 / 1024) + "MB"

        // A trailing "/" is added so that the downloaded amount reads like "0.50MB/" beside the
        // total size.
        currentSize = if (currentSize.startsWith(sizeFormat.decimalFormatSymbols.decimalSeparator)) {
            "0$currentSize/"
        } else {
            "$currentSize/"
        }
        progressViewHolder.currentView.text = currentSize
        // Progress restarts at 0 on every bind, whatever currentSize says.
        progressViewHolder.progressBar.progress = 0


        // Type 1 means running and sets the tag "start"; any other type sets "pause".
        // PauseResumeClickListener reads these tags to choose its branch.
        if (video.type == 1) {
            progressViewHolder.actionView.setImageResource(R.drawable.new_pause)
            progressViewHolder.actionView.setTag(R.id.action, "start")
        } else {
            progressViewHolder.actionView.setImageResource(R.drawable.new_download)
            progressViewHolder.actionView.setTag(R.id.action, "pause")
        }
        progressViewHolder.actionView.setOnClickListener(
            PauseResumeClickListener(
                progressViewHolder,
                video
            )
        )
        // This deletes the task, drops the row, then deletes the stored record by id. The row
        // index is looked up at click time, since earlier removals may have shifted it.
        progressViewHolder.closeView.setOnClickListener {
            LogUtils.logDelete(video.url)
            DownloadUtils2.getInstance().deleteTask(video)
            val position = indexOfVideoId(video.id)
            videos.remove(video)
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, videos.size)
            val dao =
                GreenDaoManager.getInstance().getmDaoSession().videoModelDao
            // The record is removed from the greenDAO videoModel table by its id key.
            dao.deleteByKey(video.id)
        }

    }

    internal inner class ProgressViewHolder(rootView: View) :
        RecyclerView.ViewHolder(rootView) {
        val coverView: ImageView = rootView.findViewById(R.id.cover)
        val titleView: TextView = rootView.findViewById(R.id.title)
        val sizeView: TextView = rootView.findViewById(R.id.video_size)
        val closeView: ImageView = rootView.findViewById(R.id.close)
        val progressBar: NumberProgressBar = rootView.findViewById(R.id.progress)
        val currentView: TextView = rootView.findViewById(R.id.current)
        val actionView: ImageView = rootView.findViewById(R.id.action)
    }

    /**
     * Returns null for an index at or past the end of the list instead of throwing.
     */
    fun getVideo(i: Int): VideoModel? {
        return if (i < videos.size) videos[i] else null
    }
}
