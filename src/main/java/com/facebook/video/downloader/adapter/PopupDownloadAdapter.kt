/*
 * Lists detected videos in a popup, with each row showing size, title, cover and a download
 * button. Tapping the title or the button sends the video to the listener and posts it on RxBus as
 * "ADD_DOWN_TASK". It then drops the row, shows a toast and may show an interstitial ad. A missing
 * size or cover is fetched on a worker thread through ThreadUtils and stored on the VideoModel.
 * The result is applied on the UI thread only while the holder still shows that video. Because the
 * stored value is reused, later binds skip the fetch.
 */
package com.facebook.video.downloader.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.facebook.video.downloader.R
import com.facebook.video.downloader.WtvApplication
import com.facebook.video.downloader.model.VideoModel
import com.facebook.video.downloader.util.AdUtils
import com.facebook.video.downloader.util.HttpUtils
import com.facebook.video.downloader.util.LogUtils
import com.facebook.video.downloader.util.VideoDetail
import com.facebook.video.downloader.util.concurrent.ThreadUtils
import com.hwangjr.rxbus.RxBus
import java.io.File
import java.text.DecimalFormat
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The list is shared with the caller and shrinks each time a row is chosen for download.
 */
class PopupDownloadAdapter(var context: Context?, var videos: CopyOnWriteArrayList<VideoModel>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Optional; when it is null, choosing a row still posts the download task.
     */
    private var listener: PopupUrlListener? = null

    /**
     * "#.00" prints values below 1 without a leading zero; for example, 0.25 MB prints as ".25"
     * (",25" where the locale's decimal separator is a comma). The "0" prefix below restores it.
     */
    private val sizeFormat = DecimalFormat("#.00")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View = LayoutInflater.from(parent.context).inflate(
            R.layout.list_item_popu_down,
            parent, false
        )
        return PopupViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return videos.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val popupViewHolder = holder as PopupViewHolder
        // The video is looked up by adapterPosition rather than by the position argument.
        val video = videos[popupViewHolder.adapterPosition]
        //无法预测大小的情况下设置显示0MB
        if (video.size == 0L) {
            popupViewHolder.sizeView.text = "0MB"
            // The length is fetched on a worker thread and stored on the model, then formatted on
            // the UI thread into the row if the holder still shows this video. A later bind of the
            // same video reads the stored size instead of fetching it again.
            ThreadUtils.postOnWorker(Runnable {
                // The fetched length is widened to Long and written onto the model, so it is kept
                // even if the row has been rebound to another video by then.
                video.size = HttpUtils.getLength(video.url) * 1L
                ThreadUtils.postOnUI(Runnable {
                    // getOrNull also covers a holder whose adapterPosition is -1 or beyond the
                    // shrunken list, so the callback simply returns.
                    if (videos.getOrNull(popupViewHolder.adapterPosition) !== video)
                        return@Runnable
                    var size: String = sizeFormat.format(video.size * 1.0 / 1024 / 1024) + "MB"
                    if (size.startsWith(sizeFormat.decimalFormatSymbols.decimalSeparator)) {
                        size = "0$size"
                    }
                    popupViewHolder.sizeView.text = size
                })
            })
        }

        // This runs right after the fetch is posted, so a size of 0 formats as ".00", becomes
        // "0.00MB" and replaces the "0MB" above until the fetch finishes. For example, 1572864
        // bytes is 1.5 MB and shows as "1.50MB".
        var size: String = sizeFormat.format(video.size * 1.0 / 1024 / 1024) + "MB"
        if (size.startsWith(sizeFormat.decimalFormatSymbols.decimalSeparator)) {
            size = "0$size"
        }
        popupViewHolder.sizeView.text = size
        popupViewHolder.titleView.text = video.title
        // Tapping the title does exactly what the action button below does.
        popupViewHolder.titleView.setOnClickListener {
            val pos = popupViewHolder.adapterPosition
            // The position is read at click time and range-checked, because earlier removals shift
            // rows and a holder being removed reports -1.
            if (pos >= 0 && pos < videos.size) {
                LogUtils.logDownload(video.url ?: "null")
                // The wtv_download folder under external storage is created here, if absent,
                // before the download task is posted.
                val config: String = Environment.getExternalStorageDirectory()
                    .absolutePath + "/wtv_download/"
                val config_download = File(config)
                if (!config_download.exists()) {
                    config_download.mkdirs()
                    Log.d("file:", config_download.path)
                }
                listener?.onUrlSelected(video.url)
                RxBus.get().post("ADD_DOWN_TASK", video)
                // The list is shrunk first, then RecyclerView is told, and rows from pos onward
                // are rebound so that their holders match their new positions.
                videos.removeAt(pos)
                notifyItemRemoved(pos)
                notifyItemRangeChanged(pos, videos.size)
                Toast.makeText(
                    context,
                    context?.getString(R.string.start_downloading),
                    Toast.LENGTH_LONG
                ).show()
                showInterstitialAd()
            }
        }

        // With no cover yet, the placeholder is shown while a worker fetches the thumbnail.
        // Storing the thumbnail on the model sends later binds of this video down the else branch.
        if (video.cover == null) {
            popupViewHolder.coverView.setImageResource(R.drawable.videopreview)
            ThreadUtils.postOnWorker(Runnable {
                Log.d("thumbnail", "popu get thumbnail")
                video.cover = VideoDetail.getOnlineThumbnail(video, context)
                ThreadUtils.postOnUI(Runnable {
                    // Glide uses the application instance, so the adapter's context only decides
                    // whether the load runs; a holder recycled for another video is left alone.
                    if (context != null && videos.getOrNull(popupViewHolder.adapterPosition) === video) {
                        Log.d("thumbnail", "popu set thumbnail")
                        Glide.with(WtvApplication.getInstance())
                            .applyDefaultRequestOptions(
                                RequestOptions()
                                    .error(R.drawable.videopreview)
                                    .placeholder(R.drawable.videopreview)
                            )
                            .load(video.cover)
                            .transition(DrawableTransitionOptions.withCrossFade(300))
                            .into(popupViewHolder.coverView)
                    }
                })
            })
        } else {
            // Glide loads through the application instance, while a null adapter context skips the
            // load altogether.
            if (context != null) {
                Glide.with(WtvApplication.getInstance())
                    .applyDefaultRequestOptions(
                        RequestOptions()
                            .error(R.drawable.videopreview)
                            .placeholder(R.drawable.videopreview)
                    )
                    .load(video.cover)
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .into(popupViewHolder.coverView)
            }
        }

        popupViewHolder.actionView.setOnClickListener {
            val pos = popupViewHolder.adapterPosition
            if (pos >= 0 && pos < videos.size) {
                LogUtils.logDownload(video.url ?: "null")
                val config: String = Environment.getExternalStorageDirectory()
                    .absolutePath + "/wtv_download/"
                val config_download = File(config)
                if (!config_download.exists()) {
                    config_download.mkdirs()
                    Log.d("file:", config_download.path)
                }
                listener?.onUrlSelected(video.url)
                RxBus.get().post("ADD_DOWN_TASK", video)
                videos.removeAt(pos)
                notifyItemRemoved(pos)
                notifyItemRangeChanged(pos, videos.size)
                Toast.makeText(
                    context,
                    context?.getString(R.string.start_downloading),
                    Toast.LENGTH_LONG
                ).show()
                showInterstitialAd()
            }
        }

    }

    /**
     * The download interstitial is shown only when it is loaded and not invalidated; otherwise
     * nothing happens.
     */
    private fun showInterstitialAd() {
        if (AdUtils.download_interstitial.isAdLoaded) {
            if (AdUtils.download_interstitial.isAdInvalidated) {
                Log.d("ad_error", "isAdInvalidated")
                return
            }
            AdUtils.download_interstitial.show()
        }
    }

    inner class PopupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val sizeView: TextView = itemView.findViewById(R.id.video_size)
        val titleView: TextView = itemView.findViewById(R.id.title)
        val actionView: ImageView = itemView.findViewById(R.id.action)
        val coverView: ImageView = itemView.findViewById(R.id.cover)
    }

    /**
     * Receives the URL of the video chosen for download, just before it is posted as a task.
     */
    interface PopupUrlListener {
        fun onUrlSelected(url: String)
    }

    fun setListener(listener: PopupUrlListener) {
        this.listener = listener
    }

}
