/*
 * Backs a RecyclerView with a shared CopyOnWriteArrayList of VideoModel, whose entries typed below
 * 50 are downloaded videos and the rest are ad slots. Video rows compute their duration and
 * thumbnail lazily on a worker thread and post the results to the UI only while the row still
 * shows that model. Ad rows lazily create one NativeAd per slot type 51, 52 or 53, stay collapsed
 * until it loads, then rebind, and drop the slot on error code 1001. addVideo appends rows and
 * then lets addAdIfNeeded append ad slots, and each in-place list edit is paired with its notify
 * call.
 */
package com.facebook.video.downloader.adapter

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.facebook.ads.Ad
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.facebook.video.downloader.PlayActivity
import com.facebook.video.downloader.R
import com.facebook.video.downloader.WtvApplication
import com.facebook.video.downloader.model.GreenDaoManager
import com.facebook.video.downloader.model.VideoModel
import com.facebook.video.downloader.util.ConvertUtils
import com.facebook.video.downloader.util.LogUtils
import com.facebook.video.downloader.util.ToastUtils
import com.facebook.video.downloader.util.VideoDetail
import com.facebook.video.downloader.util.concurrent.ThreadUtils

import java.io.File
import java.text.DecimalFormat
import java.util.concurrent.CopyOnWriteArrayList

/**
 * videoList is kept by reference, so every add and remove made here is seen by any other holder of
 * the same list. The delete handler casts mContext to Activity, so an Activity context is needed
 * there.
 */
class VideoAdapter(private val videoList: CopyOnWriteArrayList<VideoModel>, private val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The pattern always prints two fraction digits, rounding half-even by default, so 3.14159 MB
     * shows as "3.14".
     */
    private val sizeFormat = DecimalFormat("#.00")
    /**
     * These two view-type ids flow from getItemViewType into onCreateViewHolder and
     * onBindViewHolder.
     */
    private val typeVideo = 1
    private val typeAd = 2

    /**
     * There is one ad instance per slot type, created on the first bind of that type and shared by
     * every row of the type. Two entries of type 53 would therefore show the same ad.
     */
    private var nativeAd51: NativeAd? = null
    private var nativeAd52: NativeAd? = null
    private var nativeAd53: NativeAd? = null

    /**
     * Only typeVideo gets the video row layout; every other view type is inflated as the ad card.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if (viewType == typeVideo) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_download_manager_prime, parent, false)
            return VideoViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.new_card_ad, parent, false)

            return AdViewHolder(view)
        }

    }

    /**
     * The row kind is picked through getItemViewType, which is the same test onCreateViewHolder
     * used, so each cast below matches the holder that was created for it.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == typeVideo) {
            val videoHolder = holder as VideoViewHolder
            // The position indexes videoList directly, which holds only because every list change
            // here is followed by a notify call.
            val videoModel = videoList[position]

            // Duration is computed off the main thread. Only the text update is posted back, since
            // views must be touched on the UI thread, and only while the holder still shows this
            // video (it may have been recycled for another row meanwhile).
            if (videoModel.durationStr == null) {
                ThreadUtils.postOnWorker(object : Runnable {
                    override fun run() {

                        // durationStr stays null until the line below runs, so any rebind before
                        // then starts another worker job.
                        videoModel.duration = VideoDetail.getDuration(videoModel, mContext)
                        Log.d("duration", "" + videoModel.durationStr)
                        videoModel.durationStr = ConvertUtils.millis2FitTimeSpanWith(videoModel.duration, 4)
                        ThreadUtils.postOnUI(object : Runnable {
                            override fun run() {
                                // getOrNull yields null for -1, which is what adapterPosition
                                // returns for a holder no longer bound, so such a holder is
                                // skipped.
                                if (videoList.getOrNull(videoHolder.adapterPosition) === videoModel)
                                    videoHolder.duration.text = videoModel.durationStr
                            }
                        })
                    }
                })
            } else {
                // A known duration is reformatted on every bind instead of reusing the stored
                // string.
                videoModel.durationStr = ConvertUtils.millis2FitTimeSpanWith(videoModel.duration, 4)
            }

            // With no cover yet, CENTER_INSIDE keeps the placeholder fully visible until the
            // worker finds a thumbnail.
            if (videoModel.cover == null) {
                videoHolder.cover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ThreadUtils.postOnWorker(object : Runnable {
                    override fun run() {

                        Log.d("thumbnail", "downadapter get thumbnail")
                        VideoDetail.getDuration(videoModel, mContext)
                        videoModel.cover = VideoDetail.getOnlineThumbnail(videoModel, mContext)

                        ThreadUtils.postOnUI(object : Runnable {
                            override fun run() {
                                // The same stale-holder check as for the duration applies here,
                                // returning early so a recycled row never gets this model's image.
                                if (videoList.getOrNull(videoHolder.adapterPosition) !== videoModel)
                                    return

                                Log.d("thumbnail", "downadapter set thumbnail")
                                // CENTER_CROP is switched on only once a cover exists, matching
                                // the branch that already has one.
                                videoHolder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                // Glide is bound to the application rather than the activity, so
                                // the request is not tied to the screen's lifecycle.
                                // into(ImageView) replaces any earlier request on the same view.
                                Glide.with(WtvApplication.getInstance())
                                        .applyDefaultRequestOptions(RequestOptions().error(R.drawable.videopreview).placeholder(R.drawable.videopreview))
                                        .load(videoModel.cover)
                                        .transition(DrawableTransitionOptions.withCrossFade(300))
                                        .into(videoHolder.cover)
                            }
                        })
                    }
                })
            } else {
                // The cover is already known, so it loads at once with the same options as the
                // worker path.
                videoHolder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(WtvApplication.getInstance())
                        .applyDefaultRequestOptions(RequestOptions().error(R.drawable.videopreview).placeholder(R.drawable.videopreview))
                        .load(videoModel.cover)
                        .transition(DrawableTransitionOptions.withCrossFade(300))
                        .into(videoHolder.cover)

            }

            // The button shares the downloaded file itself as an ACTION_SEND stream with a text
            // tip, not the source URL.
            videoHolder.share.setOnClickListener {
                LogUtils.logShare(videoModel.url)
                val share = Intent()
                share.action = Intent.ACTION_SEND
                // The title is appended directly to filePath with no separator added, unlike the
                // File(parent, child) form the delete handler uses.
                val videoFile = File(videoModel.filePath + videoModel.title)
                if (videoFile.exists()) {
                    val videoContentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // 正常启动，android 7.0以上，要使用FileProvider
                        var videoContentUri = VideoDetail.getVideoContentUri(mContext, videoFile)
                        if (videoContentUri == null) {
                            val application = WtvApplication.getInstance()
                            // The authority must equal a provider declared in the manifest,
                            // otherwise getUriForFile throws IllegalArgumentException.
                            videoContentUri = FileProvider.getUriForFile(
                                    mContext, application.getPackageName() + ".fileprovider",
                                    videoFile)
                        }
                        videoContentUri
                    } else {
                        Uri.fromFile(videoFile)
                    }
                    // The read grant lets the receiving app open the content URI; it is set here
                    // and added again two lines below.
                    share.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    share.putExtra(Intent.EXTRA_STREAM, videoContentUri)
                    share.type = "video/*"
                    share.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.share_tip))
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // When no app can take the share, the exception is swallowed and the user sees
                    // nothing.
                    try {
                        mContext.startActivity(share)
                    } catch (e: ActivityNotFoundException) {
                    }

                } else {
                    ToastUtils.show(mContext.getString(R.string.file_not_exist))
                }


            }
            // Deletion needs confirmation. On yes, it removes the row, the database record and, if
            // permitted, the file, in that order.
            videoHolder.delete.setOnClickListener {

                if (mContext != null) {
                    AlertDialog.Builder(mContext, R.style.DialogStyle_MM)
                            .setTitle(mContext.getString(R.string.alert))
                            .setMessage(mContext.getString(R.string.ask_delete))
                            .setPositiveButton(mContext.getString(R.string.yes),
                                    object : DialogInterface.OnClickListener {
                                        override fun onClick(dialog: DialogInterface?, which: Int) {
                                            // The bound position may be stale after earlier
                                            // removals, so the live adapter position is read at
                                            // click time; it is -1 once the row is gone.
                                            val pos = videoHolder.adapterPosition
                                            if (pos >= 0 && pos < videoList.size) {
                                                // notifyItemRangeChanged rebinds the rows that moved
                                                // up, so their click lambdas capture fresh positions
                                                // for playVideo.
                                                videoList.removeAt(pos)
                                                notifyItemRemoved(pos)
                                                notifyItemRangeChanged(pos, videoList.size)
                                            }
                                            // delete from db
                                            val videoModelDao = GreenDaoManager.getInstance().getmDaoSession().videoModelDao
                                            videoModelDao.deleteByKey(videoModel.id)
                                            LogUtils.logDeleteVideo(videoModel.url)
                                            // Without write permission the request is only made,
                                            // and the file stays on disk. The list row and
                                            // database record are already gone by then.
                                            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) !== PackageManager.PERMISSION_GRANTED) {
                                                ActivityCompat.requestPermissions(mContext as Activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 2020)
                                            } else {
                                                // The file is deleted only if it exists, and the
                                                // result of delete() is ignored.
                                                File(videoModel.filePath, videoModel.title).takeIf { it.exists() }?.delete()
                                            }
                                        }
                                    })
                            .setNegativeButton(mContext.getString(R.string.cancel),
                                    object : DialogInterface.OnClickListener {
                                        // Cancel only logs and leaves the list untouched.
                                        override fun onClick(dialog: DialogInterface?, which: Int) {
                                            LogUtils.logCancelDelete(videoModel.url)
                                        }
                                    }).
                            show()
                }
            }
            // If the worker has not finished, durationStr is still null and the text shows empty
            // until the UI post fills it.
            videoHolder.duration.setText(videoModel.durationStr)
            videoHolder.title.setText(videoModel.title)
            // The size is in bytes, so 15728640 bytes divides by 1048576 to "15.00MB".
            var size = sizeFormat.format(videoModel.size * 1.0 / (1024 * 1024)) + "MB"
            // "#.00" drops the leading zero below 1 MB, so 524288 bytes formats as ".50MB" (",50MB"
            // where the locale's decimal separator is a comma) and becomes "0.50MB".
            if (size.startsWith(sizeFormat.decimalFormatSymbols.decimalSeparator)) {
                size = "0${size}"
            }
            videoHolder.videoSize.setText(size)
            // All three targets open the player at the position captured when this row was bound.
            videoHolder.cover.setOnClickListener {
                playVideo(videoModel, position)
            }
            videoHolder.play.setOnClickListener {
                playVideo(videoModel, position)
            }
            videoHolder.titleLine.setOnClickListener {
                playVideo(videoModel, position)
            }
        }
        // ad card
        else {
            // An ad type other than 51, 52 or 53 leaves this null, and the card collapses below.
            var nativeAd: NativeAd? = null

            if (videoList[position].type == 51) {

                // The listener callbacks capture the position of this first bind, not of later
                // rebinds.
                if (nativeAd51 == null) {
                    nativeAd51 = NativeAd(mContext, "PLACEMENT_ID_1")
                    nativeAd51?.setAdListener(object : NativeAdListener {
                        override fun onLoggingImpression(ad: Ad?) {
                        }

                        override fun onAdClicked(ad: Ad?) {
                            // Ad clicked callback
                            Log.d("fbad_onAdClicked", ad?.placementId)
                        }

                        override fun onMediaDownloaded(ad: Ad?) {
                            Log.d("fbad_MediaD", ad?.placementId)
                        }

                        override fun onError(ad: Ad?, error: AdError?) {
                            Log.d("fbad_download1", error?.errorMessage)
                            Log.d("fbad_download1", error?.errorCode.toString())

                            // On code 1001, the slot at the captured position is removed only if
                            // it is still type 51. This keeps a video that has shifted into that
                            // index from being dropped. nativeAd51 stays set, so later type-51
                            // rows reuse this unloaded ad and stay collapsed.
                            if (error?.errorCode == 1001) {

                                if (position < videoList.size) {
                                    if (videoList[position].type == 51) {
                                        videoList.removeAt(position)
                                        notifyItemRemoved(position)
                                        notifyItemRangeChanged(position, videoList.size)
                                    }
                                }
                            }

                        }

                        override fun onAdLoaded(ad: Ad?) {
                            // Rebinding the row makes it pass isAdLoaded and fill in the ad views.
                            notifyItemChanged(position)

                        }
                    })
                    // Loading is asynchronous, so this first bind still finds the ad unloaded and
                    // collapses the card.
                    nativeAd51?.loadAd()
                }
                nativeAd = nativeAd51

            } else if (videoList[position].type == 52) {

                // Type 52 follows the same lifecycle as type 51, with its own placement and
                // instance.
                if (nativeAd52 == null) {
                    nativeAd52 = NativeAd(mContext, "PLACEMENT_ID_2")
                    nativeAd52?.setAdListener(object : NativeAdListener {
                        override fun onLoggingImpression(ad: Ad?) {
                            Log.d("fbad_download", ad?.placementId)
                        }

                        override fun onAdClicked(ad: Ad?) {
                            // Ad clicked callback
                            Log.d("fbad_download", ad?.placementId)
                        }

                        override fun onMediaDownloaded(ad: Ad?) {
                            Log.d("fbad_download", ad?.placementId)
                        }

                        override fun onError(ad: Ad?, error: AdError?) {
                            Log.d("fbad_download", error?.errorMessage)
                            Log.d("fbad_download", error?.errorCode.toString())

                            // The removal on 1001 is guarded by a type-52 check, for the same
                            // reason as in the type-51 listener.
                            if (error?.errorCode == 1001) {

                                if (position < videoList.size) {
                                    if (videoList[position].type == 52) {
                                        videoList.removeAt(position)
                                        notifyItemRemoved(position)
                                        notifyItemRangeChanged(position, videoList.size)
                                    }
                                }
                            }
                        }

                        override fun onAdLoaded(ad: Ad?) {
                            Log.d("fbad_download", ad?.placementId)
                            notifyItemChanged(position)
                        }
                    })

                    nativeAd52?.loadAd()
                }
                nativeAd = nativeAd52

            } else if (videoList[position].type == 53) {

                // Type 53 follows the same lifecycle again, and addAdIfNeeded appends this type
                // repeatedly.
                if (nativeAd53 == null) {
                    nativeAd53 = NativeAd(mContext, "PLACEMENT_ID_3")
                    nativeAd53?.setAdListener(object : NativeAdListener {
                        override fun onLoggingImpression(ad: Ad?) {
                            Log.d("fbad_download", ad?.placementId)
                        }

                        override fun onAdClicked(ad: Ad?) {
                            // Ad clicked callback
                            Log.d("fbad_download", ad?.placementId)
                        }

                        override fun onMediaDownloaded(ad: Ad?) {
                            Log.d("fbad_download", ad?.placementId)
                        }

                        override fun onError(ad: Ad?, error: AdError?) {
                            Log.d("fbad_download", error?.errorMessage)
                            Log.d("fbad_download", error?.errorCode.toString())
                            // The removal on 1001 is guarded by a type-53 check, so an unrelated
                            // row now at that index survives.
                            if (error?.errorCode == 1001) {
                                if (position < videoList.size) {
                                    if (videoList[position].type == 53) {
                                        videoList.removeAt(position)
                                        notifyItemRemoved(position)
                                        notifyItemRangeChanged(position, videoList.size)
                                    }
                                }
                            }

                        }

                        override fun onAdLoaded(ad: Ad?) {
                            Log.d("fbad_download", ad?.placementId)
                            notifyItemChanged(position)
                        }
                    })
                    nativeAd53?.loadAd()
                }

                nativeAd = nativeAd53
            }

            val adHolder = holder as AdViewHolder
            // The card is cleared on every bind, so a recycled card never stacks a second
            // AdChoicesView on top of the one added below at index 0.
            adHolder.choicesContainer.removeAllViews()

            // Collapsing to height 0 keeps the entry in the list, so adapter positions do not
            // change while the ad loads.
            if (null == nativeAd || !nativeAd!!.isAdLoaded) {
                adHolder.container.visibility = View.GONE
                val params = adHolder.itemView.layoutParams

                // Collapse the empty ad card
                params.height = 0
            } else {

                if (nativeAd!!.isAdLoaded && mContext != null) {

                    adHolder.container.visibility = View.VISIBLE;
                    // Undoes the collapse of an earlier bind made before the ad loaded.
                    adHolder.itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

                    // Each text asset is copied from the loaded ad into its view.
                    adHolder.tvAdTitle.text = nativeAd!!.advertiserName;
                    adHolder.tvAdBody.text = nativeAd!!.adBodyText;
                    adHolder.tvAdSocialContext.text = nativeAd!!.adSocialContext;
                    adHolder.tvAdSponsoredLabel.text = nativeAd!!.sponsoredTranslation;
                    adHolder.btnAdCallToAction.text = nativeAd!!.adCallToAction;
                    // The call-to-action button is hidden when the ad has no call to action.
                    adHolder.btnAdCallToAction.visibility =
                            if (nativeAd!!.hasCallToAction()) View.VISIBLE else View.GONE


                    // Create the AdChoicesView
                    val adChoicesView = AdChoicesView(mContext, nativeAd, true)
                    adHolder.choicesContainer.addView(adChoicesView, 0)


                    // Register the native ad view and its view objects with the native ad instance.
                    // The TextViews are used for text assets (headline, body, social context, and sponsored label).
                    // The Button is used for the call to action asset.
                    // The icon view and the media view are used for image assets.

                    // Use a Layout Listener to set the height of MediaView dynamically
                    adHolder.itemView.viewTreeObserver
                            .addOnGlobalLayoutListener(MediaLayoutListener(adHolder))

                    // These seven views become click targets for the ad. The container, media view
                    // and icon view are passed separately to registerViewForInteraction.
                    val clickableViews = ArrayList<View>();
                    clickableViews.add(adHolder.adIconView)
                    clickableViews.add(adHolder.mvAdMedia)
                    clickableViews.add(adHolder.tvAdSocialContext)
                    clickableViews.add(adHolder.tvAdSponsoredLabel)
                    clickableViews.add(adHolder.tvAdBody)
                    clickableViews.add(adHolder.tvAdTitle)
                    clickableViews.add(adHolder.btnAdCallToAction)
                    nativeAd!!.registerViewForInteraction(
                            adHolder.container,
                            adHolder.mvAdMedia,
                            adHolder.adIconView,
                            clickableViews)
                }
            }
        }
    }

    /**
     * The player gets the whole list, ad entries included, plus the tapped position, so the index
     * refers to that same list.
     */
    private fun playVideo(videoModel: VideoModel, position: Int) {
        if (mContext != null) {
            LogUtils.logPlay(videoModel.url)
            val playIntent = Intent(mContext, PlayActivity::class.java)
            // PlayActivity must read these exact extra keys. The list goes as a Serializable
            // extra, so every VideoModel must be serializable.
            playIntent.putExtra("extra_dsdfsf", videoList)
            playIntent.putExtra("extra_dssff", position)
            mContext.startActivity(playIntent)
        } else {
            ToastUtils.show(mContext.getString(R.string.something_went_wrong))
        }

    }

    /**
     * Appends an ad slot once enough videos follow the last ad. The first ad after type 51 is type
     * 52, and every ad after 52 or 53 is type 53.
     */
    private fun addAdIfNeeded() {
        var count = 0
        // check whether an ad is needed
        var lastAdType = -1
        // The scan runs from the end down to index 1, so index 0 is never checked. For [v, ad51,
        // v, v], count reaches 2 and stops at ad51. If no ad is found, lastAdType stays -1 and
        // nothing is added.
        for (i in videoList.size - 1 downTo 1) {
            if (videoList[i].type > 50) {
                lastAdType = videoList[i].type
                break;
            }
            count++
        }


        // With [v, ad51, v, v], the rule below appends ad52. After three more videos, [.., ad52,
        // v, v, v] appends ad53.
        if (lastAdType != -1) {
            // add another ad item
            if (lastAdType == 51) {

                if (count >= 2) {
                    val videoModel = VideoModel()
                    videoModel.setType(52)
                    videoModel.setTitle("PLACEMENT_ID_2")
                    videoList.add(videoModel)
                    this.notifyItemInserted(videoList.size - 1)
                }
            } else if (lastAdType >= 52) {
                if (count >= 3) {
                    val videoModel = VideoModel()
                    videoModel.setType(53)
                    videoModel.setTitle("PLACEMENT_ID_3")
                    videoList.add(videoModel)
                    this.notifyItemInserted(videoList.size - 1)
                }
            }


        }
    }

    /**
     * An id already in the list is ignored, so a repeated call has no effect.
     */
    fun addVideo(video: VideoModel) {
        if (indexOfVideo(video.id) == -1) {
            // add video item

            if (videoList.size == 1) {
                // With exactly one entry, the new video goes in front of it at index 0, and no ad
                // check runs.
                videoList.add(0, video);
                this.notifyItemInserted(0)
            } else {

                videoList.add(video)
                this.notifyItemInserted(videoList.size - 1)
                addAdIfNeeded()
            }

        }
    }

    /**
     * Views are looked up once per holder. Each lookup is cast to its widget type, so a missing id
     * or a mismatched type fails when the holder is created.
     */
    inner class VideoViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val cover = rootView.findViewById<View>(R.id.cover) as ImageView
        val duration = rootView.findViewById<View>(R.id.duration) as TextView
        val title = rootView.findViewById<View>(R.id.title) as TextView
        val share = rootView.findViewById<View>(R.id.share) as ImageView
        val delete = rootView.findViewById<View>(R.id.delete) as ImageView
        val play = rootView.findViewById<View>(R.id.play) as ImageView
        val videoSize = rootView.findViewById<View>(R.id.video_size) as TextView
        val titleLine = rootView.findViewById<View>(R.id.title_line) as CardView

    }

    /**
     * The count includes ad entries as well as videos.
     */
    override fun getItemCount(): Int {
        return videoList.size
    }

    /**
     * This is a linear scan followed by indexOf, which scans again using equals. It returns -1
     * when no entry has that id.
     */
    fun indexOfVideo(videoId: Long): Int {
        for (video in videoList) {
            if (videoId == video.id) {
                return videoList.indexOf(video)
            }
        }
        return -1;
    }

    /**
     * The row is rebound only if the id is present; otherwise nothing happens.
     */
    fun notifyVideoChanged(videoId: Long) {
        var index = indexOfVideo(videoId)
        if (index != -1) {
            Log.d("update", "" + index)
            notifyItemChanged(index)
        }
    }

    /**
     * A type of exactly 50 also lands in the ad branch.
     */
    override fun getItemViewType(position: Int): Int {
        val videoModel = videoList[position]
        // Types 0 to 49 are videos, and 51 to 53 are the ad slot types used here.
        if (videoModel.type < 50) {
            return typeVideo
        } else {
            return typeAd

        }
    }

    /**
     * Fields are found once from the ad card layout and reused on every bind.
     */
    inner class AdViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The container is what registerViewForInteraction receives, and it is hidden while the ad
         * is unloaded.
         */
        val container: RelativeLayout
        val mvAdMedia: MediaView
        val tvAdTitle: TextView
        val tvAdBody: TextView
        val tvAdSocialContext: TextView
        val tvAdSponsoredLabel: TextView
        val btnAdCallToAction: Button
        val adIconView: AdIconView
        /**
         * This view holds only the AdChoicesView, which is removed and added again on each bind.
         */
        val choicesContainer: LinearLayout

        init {
            container = view.findViewById(R.id.ad_container)
            mvAdMedia = view.findViewById(R.id.native_ad_media)
            tvAdTitle = view.findViewById(R.id.native_ad_title)
            tvAdBody = view.findViewById(R.id.native_ad_body)
            tvAdSocialContext = view.findViewById(R.id.native_ad_social_context)
            tvAdSponsoredLabel = view.findViewById(R.id.native_ad_sponsored_label)
            btnAdCallToAction = view.findViewById(R.id.native_ad_call_to_action)
            adIconView = view.findViewById(R.id.native_ad_icon)
            choicesContainer = view.findViewById(R.id.ad_choices_container)
        }
    }
}
