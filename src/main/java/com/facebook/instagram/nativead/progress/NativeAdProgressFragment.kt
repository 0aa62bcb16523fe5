/*
 * Shows the list of running downloads together with a native ad banner. On view creation it builds
 * a ProgressAdapter, fills it from videos stored through GreenDao, registers with RxBus, then
 * inflates the ad card and requests an ad. ADD_DOWN_TASK events add and persist a video, and
 * FINISH_DOWNLOAD events remove one and post SHOW_FINISH_ once the list is empty. When the ad
 * loads, onAdLoaded attaches the card once, adds the AdChoices icon once and binds the ad's
 * content to the card. onDestroy unregisters from the bus and destroys the ad.
 */
package com.facebook.instagram.nativead.progress

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.facebook.ads.Ad
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdListener
import com.facebook.video.downloader.WtvApplication
import com.facebook.video.downloader.adapter.ProgressAdapter
import com.facebook.video.downloader.model.GreenDaoManager
import com.facebook.video.downloader.model.VideoModel
import com.facebook.video.downloader.model.VideoModelDao
import com.facebook.video.downloader.util.DownloadUtils2
import com.facebook.video.downloader.view.fragment.DefaultFragment
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.vidi.video.downloader.R
import kotlinx.android.synthetic.main.fragment_progress.*

/**
 * download progress fragment
 */
class NativeAdProgressFragment : DefaultFragment(), NativeAdListener {
    override fun onAdClicked(ad: Ad) {
    }

    // Card inflated from new_card_ad; it joins bannerContainer only on the first successful load,
    // which adViewAttached records.
    private var adContainer: RelativeLayout? = null
    private var adChoicesContainer: LinearLayout? = null
    private var bannerContainer: RelativeLayout? = null
    private var nativeAd: NativeAd? = null
    // Created at most once per fragment instance, so later loads keep the icon already placed in
    // adChoicesContainer.
    private var adChoicesView: AdChoicesView? = null
    private var adViewAttached: Boolean = false

    // The body is empty, so REFRESH_AD events reaching this fragment are received and dropped.
    @Subscribe(tags = [Tag("REFRESH_AD")], thread = EventThread.MAIN_THREAD)
    fun shouldShowBottomAd(adId: String) {
        //don't need update adId here
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
    }

    // Assigned in initViews, which onViewCreated calls before the bus registration, so the
    // subscribers below find it set.
    private lateinit var adapter: ProgressAdapter

    // One backing list passed to each ProgressAdapter built here.
    private val videoList = ArrayList<VideoModel>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_progress
    }

    override fun getTitle(): String {
        return "下载进度页"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews must come before loadSavedVideos, which appends into the adapter, and the bus
        // is registered only after the saved rows are in place.
        initViews()
        loadSavedVideos()
        registerBus()

        initAdViews()
        loadNativeAd()
    }

    private fun registerBus() {
        RxBus.get().register(this)
        Log.d("progress:", "registered")
    }

    // Inflated with attachToRoot false, so the card gets bannerContainer's layout params but stays
    // out of the hierarchy until onAdLoaded adds it.
    private fun initAdViews() {
        bannerContainer =
            rootView.findViewById<RelativeLayout>(R.id.native_banner_ad_container)
        adContainer = LayoutInflater.from(WtvApplication.getInstance().applicationContext)
            .inflate(
                R.layout.new_card_ad,
                bannerContainer,
                false
            ) as RelativeLayout
        adChoicesContainer =
            adContainer!!.findViewById(R.id.ad_choices_container) as LinearLayout
    }

    // Each call builds a new NativeAd and replaces the field, and onAdLoaded ignores callbacks for
    // any other instance.
    private fun loadNativeAd() {
        nativeAd = NativeAd(
            context,
            "YOUR_PLACEMENT_ID"
        )

        // Set a listener to get notified on changes or when the user interact with the ad.
        nativeAd?.setAdListener(this)

        // Initiate a request to load an ad.
        nativeAd?.loadAd(NativeAdBase.MediaCacheFlag.ALL)
    }

    // Failures are only logged; since no view is added, the banner area keeps whatever state the
    // layout gave it.
    override fun onError(ad: Ad?, error: AdError?) {
        Log.d("fbad_fb_", error?.errorMessage)
        Log.d("fbad_fb_", error?.errorCode.toString())
    }


    override fun onAdLoaded(ad: Ad) {
        // Ignore ads other than the current one
        if (nativeAd == null || nativeAd !== ad) {
            return
        }
        // Inflate Native Ad into Container

        if (!adViewAttached) {
            adViewAttached = true
            bannerContainer?.addView(adContainer)
        }

        // AdChoicesView is built from an Activity, so nothing below runs once the fragment is
        // detached, even though the card may already be attached.
        val activity = activity ?: return
        // Unregister last ad
        nativeAd?.unregisterView()

        // Add the Ad Choices icon
        if (adChoicesView == null) {
            adChoicesView = AdChoicesView(
                activity,
                nativeAd,
                true
            )
            // Index 0 places the icon ahead of any children already in the container.
            adChoicesContainer?.addView(adChoicesView, 0)
        }


        // Create native UI using the ad metadata.
        bannerContainer?.visibility = View.VISIBLE
        // Both are non-null here: nativeAd passed the identity check above, and adContainer was
        // set by initAdViews, which runs before loadNativeAd.
        bindAdView(nativeAd!!, adContainer!!)

    }

    override fun onLoggingImpression(ad: Ad) {
        Log.d("facebook ad", "onLoggingImpression")
    }

    /**
     * Wait for the Media View layout
     */
    private class MediaLayoutListener(
        private val mediaView: MediaView
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // Square media keeps its size, otherwise the height follows a 1.91:1 ratio
            if (mediaView.width == mediaView.height) {
                mediaView.layoutParams.width = mediaView.width
                mediaView.layoutParams.height = mediaView.height
            } else {
                mediaView.layoutParams.width = mediaView.width
                // Example: a width of 400 gives 400 / 1.91 ≈ 209.4, truncated by toInt to 209.
                mediaView.layoutParams.height = (mediaView.width / 1.91f).toInt()
            }
        }
    }

    override fun onMediaDownloaded(ad: Ad) {
        Log.d("facebook ad", "onMediaDownloaded")
    }

    private fun bindAdView(ad: NativeAd, adView: View) {
        val adIcon = adView.findViewById<AdIconView>(R.id.native_ad_icon)
        val adTitle = adView.findViewById(R.id.native_ad_title) as TextView
        val adMedia = adView.findViewById(R.id.native_ad_media) as MediaView
        val adSocialContext = adView.findViewById(R.id.native_ad_social_context) as TextView
        val adBody = adView.findViewById(R.id.native_ad_body) as TextView
        val adSponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label) as TextView
        val adCallToAction = adView.findViewById(R.id.native_ad_call_to_action) as Button

        // Set the Text.
        adCallToAction.text = ad.adCallToAction
        // INVISIBLE, unlike GONE, keeps the button's space in the card layout.
        adCallToAction.visibility = if (ad.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        adTitle.text = ad.advertiserName
        adBody.text = ad.adBodyText
        adSocialContext.text = ad.adSocialContext
        adSponsoredLabel.text = ad.sponsoredTranslation

        // Resize the Media View once it is laid out.
        // Each bindAdView call adds another listener to the same MediaView.
        adMedia.viewTreeObserver.addOnGlobalLayoutListener(
            MediaLayoutListener(
                adMedia
            )
        )

        // Register the ad views to allow them to respond to interactions.
        val clickableViews = ArrayList<View>()
        // The views in this list respond to taps through registerViewForInteraction below.
        clickableViews.add(adCallToAction)
        clickableViews.add(adTitle)
        clickableViews.add(adIcon)
        clickableViews.add(adSocialContext)
        clickableViews.add(adBody)
        clickableViews.add(adSponsoredLabel)
        clickableViews.add(adMedia)

        // adView is the whole card, while adMedia and adIcon are passed as the SDK's media and
        // icon views.
        ad.registerViewForInteraction(
            adView,
            adMedia,
            adIcon,
            clickableViews
        )
    }

    /**
     * 下载任务添加回调
     */
    @Subscribe(tags = [Tag("ADD_DOWN_TASK")], thread = EventThread.MAIN_THREAD)
    fun download(video: VideoModel) {
        // Adds to the adapter first, then persists, then points DownloadUtils2 at this fragment's
        // RecyclerView.
        Log.d("progress ", "add task" + video.id)
        //添加任务
        adapter.addVideo(video)
        //存库
        saveVideoModel(video)
        //这里关联下载列表的RecyclerView
        DownloadUtils2.getInstance().setRecyclerView(recycler_view)
    }


    private fun saveVideoModel(video: VideoModel) {
        val mDaoSession = GreenDaoManager.getInstance().getmDaoSession()
        val videoModelDao = mDaoSession.videoModelDao
        // insertOrReplace keys on the entity's primary key, so posting the same video twice leaves
        // one stored row.
        videoModelDao.insertOrReplace(
            video
        )
    }

    /**
     * 下载完成回调
     */
    @Subscribe(tags = [Tag("FINISH_DOWNLOAD")], thread = EventThread.MAIN_THREAD)
    fun finishDownload(video: VideoModel) {
        // SHOW_FINISH_ is posted with an empty string each time a removal leaves the adapter with
        // no items.
        Log.d("finish download ", video.id.toString())
        adapter.removeVideo(video)
        if (adapter.itemCount == 0) {
            RxBus.get().post("SHOW_FINISH_", "")
        }
    }

    /**
     * 加载已保存的下载视频信息
     */
    private fun loadSavedVideos() {
        val mDaoSession = GreenDaoManager.getInstance().getmDaoSession()
        val videoModelDao = mDaoSession.videoModelDao

        // query videos not of type 3, ordered by id
        val vList = videoModelDao.queryBuilder()
            .where(
                VideoModelDao.Properties.type.notEq(
                    3
                )
            )
            .orderAsc(VideoModelDao.Properties.Id).list()
        // Each stored row is copied into a new VideoModel carrying only the ten fields listed,
        // then handed to addOrUpdateVideo.
        for (video in vList) {
            val model = VideoModel()
            model.title = video.title
            model.durationStr = video.durationStr
            model.duration = video.duration
            model.cover = video.cover
            model.filePath = video.filePath
            model.id = video.id
            model.size = video.size
            model.url = video.url
            model.type = video.type
            model.currentSize = video.currentSize
            addOrUpdateVideo(model)
        }
    }

    /**
     * 更新列表中的数据
     */
    private fun addOrUpdateVideo(video: VideoModel) {
        if (adapter == null) {
            adapter = ProgressAdapter(videoList, context!!)
            recycler_view.adapter = adapter
        } else {
            //这里关联下载列表的RecyclerView
            DownloadUtils2.getInstance().setRecyclerView(recycler_view)
            // Each appended video re-points DownloadUtils2 at recycler_view first, so the tool
            // always holds the current view.
            adapter.appendVideo(video)
        }
    }

    // Runs on every view creation, building a fresh adapter over the same videoList.
    override fun initViews() {
        recycler_view.layoutManager = LinearLayoutManager(context)
        adapter = ProgressAdapter(videoList, context!!)
        recycler_view.adapter = adapter
    }

    override fun onDestroy() {
        // Undoes the registration from onViewCreated and releases the ad; both happen here, not in
        // onDestroyView.
        super.onDestroy()
        RxBus.get().unregister(this)
        nativeAd?.destroy()
    }
}
