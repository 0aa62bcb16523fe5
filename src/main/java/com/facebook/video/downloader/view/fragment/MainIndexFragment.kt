/*
 * Runs the app's main tab: a ProgressWebView browser behind a home screen of shortcuts, a shared
 * list of at most three video download candidates shown in a popup, com.facebook.ads native ads in
 * a bottom banner, the download popup and a finish popup, and a rating prompt. Work arrives
 * through taps and RxBus events. "download" events on IO threads skip repeated URLs, add a
 * VideoModel to the list and shake the download button, while main-thread events load URLs,
 * refresh ads and show the finish and rate popups. Every popup that calls dimWindow calls
 * restoreWindow from its dismiss listener. The browser's own user agent is saved to Config,
 * replaced by an iPhone agent for URLs containing "facebook", and put back by goHome.
 */
package com.facebook.video.downloader.view.fragment

import android.Manifest
import android.animation.ObjectAnimator
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.view.inputmethod.InputMethodManager
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.AdIconView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeBannerAd
import com.facebook.video.downloader.GuideActivity
import com.facebook.video.downloader.JsBridge
import com.facebook.video.downloader.MainActivity
import com.facebook.video.downloader.R
import com.facebook.video.downloader.SearchActivity
import com.facebook.video.downloader.SettingActivity
import com.facebook.video.downloader.WtvApplication
import com.facebook.video.downloader.adapter.PopupDownloadAdapter
import com.facebook.video.downloader.model.KeyAction
import com.facebook.video.downloader.model.VideoModel
import com.facebook.video.downloader.util.AdUtils
import com.facebook.video.downloader.util.AnimateUtils
import com.facebook.video.downloader.util.HttpUtils
import com.facebook.video.downloader.util.LogUtils
import com.facebook.video.downloader.util.MatcherUtil
import com.facebook.video.downloader.util.SPUtils
import com.facebook.video.downloader.util.Util
import com.facebook.video.downloader.util.VideoDetail
import com.facebook.video.downloader.util.concurrent.ThreadUtils
import com.facebook.video.downloader.util.config.Config
import com.facebook.video.downloader.webclient.ProgressWebView
import com.facebook.video.downloader.webclient.WebClient
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref

class MainIndexFragment : DefaultFragment() {

    /**
     * Set as the main web view's WebViewClient in initWebView. The load paths pass it the current
     * action and it reports URL changes back through its UrlListener.
     */
    private var webClient: WebClient? = null
    private var urlText: TextView? = null
    private var bannerAdView: RelativeLayout? = null
    private var shakeAnimator: ObjectAnimator? = null
    private var pendingAction: String? = null
    private var bannerAdLayout: NativeAdLayout? = null
    private var downloadListAdLayout: NativeAdLayout? = null
    private var adChoicesLayout: LinearLayout? = null
    private lateinit var reportPopupWindow: PopupWindow
    private lateinit var ratePopu: PopupWindow
    private lateinit var popupWindow: PopupWindow
    /**
     * Kept only in memory. It becomes true when the rate popup's "later" button is tapped, and the
     * rate popup's dismiss listener writes it into the Config key "fws".
     */
    private var rateShown = false
    private lateinit var finishPopuwindow: PopupWindow
    private var finishAdLayout: NativeAdLayout? = null
    /**
     * Never reassigned in this class, so every new VideoModel starts with size 0 until the worker
     * thread in download stores the length from HttpUtils.
     */
    private var fileSize: Long = 0
    private var finishAdView: View? = null
    private var downloadPopupAdLayout: NativeAdLayout? = null
    private var downloadPopupAdView: View? = null
    /**
     * Set only by initBottomAd, right before initBannerAdView inflates bannerAdView. showBottomAd
     * therefore dereferences bannerAdView only once that view exists.
     */
    private var bottomAdRequested =false
    private lateinit var recycler: RecyclerView
    private lateinit var list_adapter: PopupDownloadAdapter
    /**
     * Reused buffer for getLocationOnScreen in showMoreWindow: index 0 is x and index 1 is y.
     */
    private val location = IntArray(2)
    /**
     * URL shown in the address text. It is updated by the web client's onUrlChanged and by every
     * load path, and it is passed to SearchActivity, SettingActivity, the report popup and the log
     * calls.
     */
    private var currentUrl = ""
    private lateinit var moreWindow: PopupWindow
    private var closeButton: ImageView? = null
    private lateinit var guidePopuwindow: PopupWindow
    private lateinit var downAdPopuwindow: PopupWindow
    /**
     * Label of how the current page was reached ("search", "share", "facebook" and so on). It is
     * passed to the web client and to the log calls, and the empty-list branch of the download
     * button checks it.
     */
    private var currentAction = ""
    private var fbLayout : View? = null
    private var initialized = false
    /**
     * Guards showFinishedPopup so the finish popup and its ad container are built once per
     * fragment. After that only the ad is reloaded.
     */
    private var progressFinished = false

    private var rateRequested = false
    /**
     * Set when showFinishPopupIfReady is held back by AdUtils.hasLoggingDownloadInter.
     * ShowFinishPre reads it and clears it after trying again.
     */
    private var finishPopupPending = false

    /**
     * URLs whose "download" event has been accepted. addIfAbsent in download adds a URL at most
     * once, and finishDownload removes it so the same URL can be queued again.
     */
    private val downloadingUrls = CopyOnWriteArrayList<String>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_index
    }

    override fun getTitle(): String {
        return "TAB\u9875"
    }


    /**
     * Wires the toolbar: home, download, address text, refresh and more. It uses requireView, so
     * the view must already exist. bindShortcutClicks and initWebView run before any click can
     * reach the web view.
     */
    override fun initViews() {
        WtvApplication.getInstance().init()
        bindShortcutClicks()
        initWebView()
        initialized = true
        requireView().findViewById<ImageView>(R.id.home).setOnClickListener {
            goHome()
        }
        requireView().findViewById<ImageView>(R.id.download_btn).setOnClickListener {
            // A non-empty candidate list opens the download popup, but only once storage write
            // permission is held. This branch only requests the permission and does not open the
            // popup.
            if (downloadList.size > 0) {
                if (ContextCompat.checkSelfPermission(
                        activity!!,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(
                        activity!!,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        2020
                    )
                } else {
                    showDownloadPopup()
                }

            } else {
                // With no candidates, the help/report popup is shown instead. The web client's
                // text is cleared first for pages reached by paste, search or share.
                if (currentAction == "paste" || currentAction == "search" || currentAction == "share")
                    webClient?.setText("")
                dimWindow()
                LogUtils.logClickHelp(currentUrl)
                // The report link is hidden while the home screen is showing, because no page URL
                // is loaded to report.
                if (requireView().findViewById<View>(R.id.webview_default).visibility == View.VISIBLE) {
                    reportPopupWindow.contentView.findViewById<View>(R.id.report).visibility = View.GONE
                } else {
                    reportPopupWindow.contentView.findViewById<View>(R.id.report).visibility = View.VISIBLE
                }
                reportPopupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0)
            }
        }
        requireView().findViewById<TextView>(R.id.currentText).setOnClickListener {
            val intent = Intent(activity, SearchActivity::class.java).apply {
                putExtra("EXTRA_URL", currentUrl)
            }
            activity?.startActivity(intent)
        }
        // Reloads only while a page is on screen. While the home screen is visible the web view is
        // hidden, and reloading it would refresh a page the user cannot see.
        requireView().findViewById<ImageView>(R.id.refresh).setOnClickListener {
            if (requireView().findViewById<View>(R.id.webview_default).visibility != View.VISIBLE)
                requireView().findViewById<ProgressWebView>(R.id.webview_main)?.reload()
        }
        requireView().findViewById<ImageView>(R.id.more).setOnClickListener {
            showMoreWindow()
        }
    }

    /**
     * Builds the download, more, report and download-ad popups before anything can show them,
     * starts the bottom ad, subscribes to RxBus, consumes any pending shared text, and then shows
     * the guide popup. The order matters: the download button and RxBus handlers dereference the
     * lateinit popups built here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initDownloadPopup()
        initMorePopup()
        initReportPopup()
        initDownloadAdPopup()
        initBottomAd()
        registerBus()
        activity?.actionBar?.setDisplayHomeAsUpEnabled(true)
        // Also called from onResume. Because handlePendingShare clears its Config keys after
        // reading them, a share that is picked up here is not loaded a second time on resume.
        handlePendingShare()

        LogUtils.logLoadIndex("sdfs")
        showGuidePopup()

    }

    /**
     * Builds a new focusable guide popup each time it is called and shows it centred over a dimmed
     * window. Its "got" button and outside taps dismiss it, and the dismiss listener brings the
     * window back to full opacity.
     */
    private fun showGuidePopup() {
        var popupView =
            LayoutInflater.from(context).inflate(R.layout.popu_guide_new, null)
        guidePopuwindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupView.findViewById<Button>(R.id.got).setOnClickListener {
            guidePopuwindow.dismiss()
        }
        guidePopuwindow.isOutsideTouchable = true
        guidePopuwindow.setOnDismissListener(object : PopupWindow.OnDismissListener{
            override fun onDismiss() {
                restoreWindow()
            }

        })

        guidePopuwindow.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.WHITE))
        dimWindow()
        // Posted: a view made while the activity starts again (a restored state) has no window
        // token until it is attached.
        this.rootView.post { guidePopuwindow.showAtLocation(this.rootView, Gravity.CENTER, 0, 0) }
    }

    /**
     * Picks up text shared while the fragment was in the background.
     */
    override fun onResume() {
        super.onResume()
        handlePendingShare()
    }

    /**
     * Reads a scheme and a text from two Config keys. When both are non-empty, it loads the text
     * as a URL (scheme "url") or as a Google video search (scheme "text"), and any other scheme
     * loads nothing. Both keys are then set to "", so each shared text is handled at most once.
     */
    private fun handlePendingShare() {
        val scheme = Config.get("sdfsfwfwvs", "")
        val text = Config.get("sfsfsf", "")
        if (scheme.isNotEmpty() && text.isNotEmpty() ){
            if(text.contains("facebook")) {
                // Facebook pages are loaded with an iPhone user agent
                val wb = requireView().findViewById<ProgressWebView>(R.id.webview_main)
                val originUa: String = wb.settings.userAgentString
                // The rewrite keeps everything outside the first parenthesised part. "Mozilla/5.0
                // (Linux; Android 10) AppleWebKit" becomes "Mozilla/5.0 (iPhone; CPU iPhone OS
                // 11_0) AppleWebKit". The contains check is case-sensitive, but rewriting an agent
                // that was already rewritten yields the same string.
                if(!originUa.contains("iphone")) {
                    val index = originUa.indexOf("(")
                    val end = originUa.indexOf(")")
                    // With no "(" and no ")" both indexes are -1, so the agent is left unchanged.
                    // If ")" comes before "(" it is also left unchanged.
                    if (index < end) {
                        val prefix: String = originUa.substring(0, index + 1)
                        val suffix: String = originUa.substring(end, originUa.length)
                        val iphoneUserAgent = "$prefix" + "iPhone; CPU iPhone OS 11_0" + suffix
                        Log.d("uatest facebook:", iphoneUserAgent)
                        requireView().findViewById<ProgressWebView>(R.id.webview_main).settings.userAgentString =
                            iphoneUserAgent
                    }
                }
            }
            if (scheme == "url") {
                loadSharedText(text)
            } else if (scheme == "text") {
                loadSharedTextAsSearch(text)
            }
        }
        // Marks the download button as having candidates, because the shared list may have been
        // filled while this view was gone.
        if(downloadList.size>0)
            requireView().findViewById<ImageView>(R.id.download_btn).setImageResource(R.drawable.download_new)
        Config.set("sfsfsf", "")
        Config.set("sdfsfwfwvs", "")
    }

    /**
     * Routes an ad-ready notice by placement id. The bottom banner id rebinds the bottom ad, the
     * progress-finish id rebinds the finish card, and the download banner id rebinds the ad in the
     * download popup. Any other id is ignored.
     */
    @Subscribe(
        tags = [Tag("REFRESH_AD")],
        thread = EventThread.MAIN_THREAD
    )
    fun shouldShowBottomAd(adId: String) {
        if(adId.equals("YOUR_BOTTOM_BANNER_PLACEMENT_ID")){
            Log.d("bottom ad", "rxbus")
            showBottomAd()
        }else if(adId.equals("YOUR_PROGRESS_FINISH_PLACEMENT_ID")){
            showFinishAd()
        }else if(adId.equals("YOUR_DOWNLOAD_BANNER_PLACEMENT_ID")){
            updateBannerAd()
        }
    }

    /**
     * Shows the download popup's ad container only when AdUtils.ad_download exists and has loaded.
     * Otherwise it hides the container, so the popup never shows an empty ad slot.
     */
    private fun updateBannerAd() {
        var adLoader = AdUtils.ad_download
        if(adLoader!=null&&adLoader.isAdLoaded){
            bindBannerAd(adLoader)
            downloadListAdLayout?.visibility = View.VISIBLE
        }else{
            downloadListAdLayout?.visibility = View.GONE
        }
    }

    /**
     * Refreshes the banner before showing the popup, so an ad that loaded since the last opening
     * appears. The popup's dismiss listener undoes the dimming.
     */
    private fun showDownloadPopup() {
        updateBannerAd()
        dimWindow()
        LogUtils.logShowPopu(currentUrl, currentAction)
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
    }

    /**
     * Inflates a new banner view into downloadListAdLayout in place of any earlier one, fills it
     * from the NativeBannerAd, and registers title, icon, body, sponsored label and call-to-action
     * as clickable.
     */
    private fun bindBannerAd(ad: NativeBannerAd) {
        // Returns without binding once the fragment is detached, because the AdOptionsView below
        // needs a context.
        if (context == null)
            return
        // Unregister last ad
        ad.unregisterView()
        // Add the Ad view into the ad container.
        val inflater = LayoutInflater.from(WtvApplication.getInstance().applicationContext)
        // Inflate the Ad view.
        val adView: View =
            inflater.inflate(R.layout.new_ad_banner, downloadListAdLayout, false)
        downloadListAdLayout?.removeAllViews()
        downloadListAdLayout?.addView(adView)
        // Create native UI using the ad metadata.
        val adChoicesContainer = adView.findViewById<LinearLayout>(R.id.ad_choices_container)
        // The AdOptionsView is put at index 0 of a cleared container, so rebinding never stacks a
        // second options view.
        val adOptionsView = AdOptionsView(context, ad, downloadListAdLayout)
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)
        // Set the Text.
        val nativeAdIcon = adView.findViewById<AdIconView>(R.id.native_ad_icon)
        val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
        val nativeAdBody = adView.findViewById<TextView>(R.id.native_ad_body)
        val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdCallToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)
        nativeAdTitle.text = ad.advertiserName
        nativeAdBody.text = ad.adBodyText
        nativeAdSocialContext.text = ad.adSocialContext
        // INVISIBLE rather than GONE keeps the button's space, so the banner layout does not shift
        // between ads with and without a call to action.
        if (ad.hasCallToAction()) {
            nativeAdCallToAction.visibility = View.VISIBLE
        } else {
            nativeAdCallToAction.visibility = View.INVISIBLE
        }
        nativeAdCallToAction.text = ad.adCallToAction
        sponsoredLabel.text = ad.sponsoredTranslation
        // Create a list of clickable views
        val clickableViews: MutableList<View> = ArrayList()
        clickableViews.add(nativeAdTitle)
        clickableViews.add(nativeAdIcon)
        clickableViews.add(nativeAdBody)
        clickableViews.add(sponsoredLabel)
        clickableViews.add(nativeAdCallToAction)

        // Register the ad views to listen for clicks.
        ad.registerViewForInteraction(
        adView,
        nativeAdIcon as MediaView,
        clickableViews
        )
    }

    /**
     * Shows the bottom banner unless the SPUtils flag "adfwfsgsfw" is false. The flag defaults to
     * true, so a missing value counts as enabled.
     */
    private fun initBottomAd() {
        if(SPUtils.getInstance().getBoolean("adfwfsgsfw", true)){
            bottomAdRequested=true
            initBannerAdView()
            Log.d("bottom ad", "should show")
            showBottomAd()

        }
    }

    /**
     * Inflates the bottom banner view once and adds it to the native_banner_ad_container. Later
     * calls to bindBottomAd refill this same view instead of inflating a new one.
     */
    private fun initBannerAdView() {
        bannerAdLayout = rootView.findViewById<NativeAdLayout>(R.id.native_banner_ad_container)
        closeButton = rootView.findViewById<ImageView>(R.id.close)

        var inflater = LayoutInflater.from(WtvApplication.getInstance().applicationContext)
        // Inflate the Ad view.
        bannerAdView = inflater.inflate(R.layout.new_ad_banner, bannerAdLayout, false) as RelativeLayout
        adChoicesLayout = bannerAdView!!.findViewById<View>(R.id.ad_choices_container) as LinearLayout
        bannerAdLayout!!.addView(bannerAdView)
    }

    /**
     * Binds AdUtils.ad_fb_bottom into the bottom banner only when it is loaded, not invalidated,
     * the fragment is attached, and initBottomAd has created the banner view.
     */
    private fun showBottomAd() {
        var adLoader = AdUtils.ad_fb_bottom
        if (adLoader.isAdLoaded && !adLoader.isAdInvalidated) {
            if(activity==null)
                return
            if (bottomAdRequested) {
                adLoader = AdUtils.ad_fb_bottom
                // The close button is hidden here. Its listener hides the whole banner and the
                // button if the button is ever made visible.
                closeButton?.visibility = View.GONE
                closeButton?.setOnClickListener{
                    bannerAdLayout?.visibility = View.GONE
                    closeButton?.visibility = View.GONE
                }
                bannerAdLayout?.visibility = View.VISIBLE
                bindBottomAd(adLoader, bannerAdView!!)
            }
        }
    }

    /**
     * Refills the existing bottom banner view in place. Only the AdOptionsView child is replaced,
     * and the text views are overwritten. unregisterView first detaches the ad from the views it
     * was registered with last time.
     */
    private fun bindBottomAd(ad: NativeBannerAd, adView: View) {
        // Unregister last ad
        ad.unregisterView()

        // Create native UI using the ad metadata.
        val adChoicesContainer: LinearLayout = adView.findViewById(R.id.ad_choices_container)
        val adOptionsView = AdOptionsView(activity, ad, bannerAdLayout)
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)
        // Set the Text.
       val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
        val nativeAdBody = adView.findViewById<TextView>(R.id.native_ad_body)
        val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdIcon = adView.findViewById<AdIconView>(R.id.native_ad_icon)
        val nativeAdCallToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)
        nativeAdCallToAction.text = ad.adCallToAction
        if (ad.hasCallToAction()) {
            nativeAdCallToAction.visibility = View.VISIBLE
        } else {
            nativeAdCallToAction.visibility = View.INVISIBLE
        }
        nativeAdTitle.text = ad.advertiserName
        nativeAdSocialContext.text = ad.adSocialContext
        nativeAdBody.text = ad.adBodyText
        sponsoredLabel.text = ad.sponsoredTranslation

        // Create a list of clickable views
        val clickableViews: MutableList<View> = ArrayList()
        clickableViews.add(nativeAdCallToAction)
        clickableViews.add(nativeAdTitle)
        clickableViews.add(nativeAdSocialContext)
        clickableViews.add(nativeAdIcon)
        clickableViews.add(nativeAdBody)
        clickableViews.add(sponsoredLabel)
        // Register the ad views to listen for clicks.
        ad.registerViewForInteraction(
        adView,
      nativeAdIcon as MediaView?,
       clickableViews
        )
    }

    /**
     * Asks AdUtils to load the finish ad, then tries to bind whatever is already loaded. An ad
     * that finishes loading later arrives through the REFRESH_AD event.
     */
    private fun loadProgressFinishAd() {
        AdUtils.loadProgressFinish()
        showFinishAd()
    }

    /**
     * Binds the finish card only when AdUtils.ad_progress_finish is loaded, and only then shows
     * its container and frame. A missing or unloaded ad leaves them as they were.
     */
    private fun showFinishAd() {
        val adLoader = AdUtils.ad_progress_finish
        if (adLoader?.isAdLoaded == true) {
            var finishAd = AdUtils.ad_progress_finish
            if (finishAd == null)
                return
            bindCardAd(finishAd)
            finishAdLayout?.visibility = View.VISIBLE
            finishAdView?.visibility = View.VISIBLE
        }
    }


    /**
     * Replaces the finish popup's card with a newly inflated one, fills it from the NativeAd,
     * sizes the media view after layout, and registers media, icon and texts for clicks. Nothing
     * is bound if the fragment is detached.
     */
    private fun bindCardAd(ad: NativeAd) {
        if (context == null)
            return
        // Unregister last ad
        ad.unregisterView()

        // Add the Ad view into the ad container, in place of an earlier one.
        val inflater = LayoutInflater.from(context)
        // Inflate the Ad view.
        val adView: View = inflater.inflate(R.layout.new_card_ad, finishAdLayout, false)
        finishAdLayout?.removeAllViews()
        finishAdLayout?.addView(adView)

        // Create native UI using the ad metadata.
        val adChoicesContainer = adView.findViewById<LinearLayout>(R.id.ad_choices_container)
        val adOptionsView = AdOptionsView(context, ad, finishAdLayout)
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)

        // Set the Text.
        val nativeAdIcon = adView.findViewById<AdIconView>(R.id.native_ad_icon)
        var nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdMedia = adView.findViewById<MediaView>(R.id.native_ad_media)
        val nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
        var nativeAdBody  = adView.findViewById<TextView>(R.id.native_ad_body)
        var sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdCallToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)
        nativeAdTitle.text = ad.advertiserName
        nativeAdBody.text = ad.adBodyText
        nativeAdSocialContext.text = ad.adSocialContext
        if (ad.hasCallToAction()) {
            nativeAdCallToAction.visibility = View.VISIBLE
        } else {
            nativeAdCallToAction.visibility = View.INVISIBLE
        }
        nativeAdCallToAction.text = ad.adCallToAction
        sponsoredLabel.text = ad.sponsoredTranslation
        // Resize the media view once it has been laid out
        nativeAdMedia.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself on its first call, so the media child is sized once
                // per bind and not on every later layout pass.
                nativeAdMedia.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val width = nativeAdMedia.width
                val height = nativeAdMedia.height
                var size: Int
                var methodName: String
                // For a 356x200 media view, width is greater than height, so the size is
                // (200/1.78).toInt() = 112 and is passed to setMinHeight. A square or zero-height
                // view instead gets its width divided by 1.78, passed to setMinWidth.
                if (width > height && height > 0) {
                    size = (nativeAdMedia.height / 1.78f).toInt()
                    methodName = "setMinHeight"
                } else {
                    size = (nativeAdMedia.width / 1.78f).toInt()
                    methodName = "setMinWidth"
                }
                // The ImageView method is looked up by reflection and invoked on the media view's
                // first child. If that child is missing or is not an ImageView, the exception is
                // caught and only printed.
                try {
                    val method =
                        ImageView::class.java.getMethod(
                            methodName,
                            Int::class.javaPrimitiveType
                        )
                    method.invoke(nativeAdMedia.getChildAt(0), size)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })


        // Create a list of clickable views
        val clickableViews: MutableList<View> = ArrayList()
        clickableViews.add(nativeAdCallToAction)
        clickableViews.add(nativeAdTitle)
        clickableViews.add(nativeAdIcon)
        clickableViews.add(nativeAdSocialContext)
        clickableViews.add(nativeAdBody)
        clickableViews.add(sponsoredLabel)
        clickableViews.add(nativeAdMedia)

        ad.registerViewForInteraction(
        adView,
        nativeAdMedia,
        nativeAdIcon as MediaView,
        clickableViews
        )
    }

    /**
     * Builds the help/report popup once. It opens on the "ok" layout, and tapping the report link
     * switches to the report layout with the current URL filled in. Dismissing restores the window
     * and resets both layouts and the URL text, so the next opening starts on the "ok" layout
     * again.
     */
    private fun initReportPopup() {
        var contentView =
            LayoutInflater.from(context).inflate(R.layout.popu_report, null)
        reportPopupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val reportLayout = contentView.findViewById<RelativeLayout>(R.id.report_layout)
        val okLayout = contentView.findViewById<RelativeLayout>(R.id.ok_layout)
        urlText = contentView.findViewById<TextView>(R.id.url)
        urlText?.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        // "ok" logs feedback made of a fixed text followed by currentUrl, then closes the popup.
        contentView.findViewById<Button>(R.id.ok).setOnClickListener {
            reportPopupWindow.dismiss()
            LogUtils.logFeedback("\u6ca1\u627e\u5230" + currentUrl)
        }
        contentView.findViewById<Button>(R.id.got).setOnClickListener {
            reportPopupWindow.dismiss()
        }
        val report = contentView.findViewById<TextView>(R.id.report)
        report.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        contentView.findViewById<TextView>(R.id.report).setOnClickListener {
            reportLayout.visibility = View.VISIBLE
            okLayout.visibility = View.GONE
            urlText?.text = currentUrl
        }

        reportPopupWindow.isOutsideTouchable = true
        reportPopupWindow.setOnDismissListener {
            restoreWindow()
            reportLayout.visibility = View.GONE
            okLayout.visibility = View.VISIBLE
            urlText?.text = ""
        }
        reportPopupWindow.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.WHITE))
    }

    /**
     * Offers the rate popup only if it was not put off in this fragment instance and the Config
     * flag "fws" allows it. The flag defaults to true, so the prompt can appear the first time.
     */
    private fun showRatePopupIfNeeded() {
        if(!rateShown&& Config.get("fws", true)) {
            rateRequested = true
            showRatePopup()
        }
    }

    /**
     * Turns on JavaScript and DOM storage, blocks scripts from opening windows, installs the
     * WebClient and the progress drawable, and exposes a JsBridge to page scripts under the name
     * "java_obj".
     */
    private fun initWebView() {
        val mainWb = requireView().findViewById<ProgressWebView>(R.id.webview_main)
        mainWb.settings.javaScriptEnabled = true
        webClient = WebClient()
        webClient?.setUrlListener(object : WebClient.UrlListener {
            override fun onTextChanged(text: String) {
            }

            // Keeps the address text and currentUrl in step with redirects and in-page navigation,
            // not only with loads started here.
            override fun onUrlChanged(url: String) {
                val textView = view?.findViewById<TextView>(R.id.currentText)
                textView?.text = url
                currentUrl = url
            }
        })
        // Saves the web view's original user agent before any iPhone rewrite, so goHome can
        // restore it from the Config key "sdfsfwfsdfs".
        Config.set("sdfsfwfsdfs", requireView().findViewById<ProgressWebView>(R.id.webview_main).settings.userAgentString)
        Log.d("uatest", requireView().findViewById<ProgressWebView>(R.id.webview_main).settings.userAgentString)
        requireView().findViewById<ProgressWebView>(R.id.webview_main).settings.javaScriptCanOpenWindowsAutomatically = false
        requireView().findViewById<ProgressWebView>(R.id.webview_main).setProgressDrawable(R.drawable.progress_bar_states_facebook)
        requireView().findViewById<ProgressWebView>(R.id.webview_main).webViewClient = webClient
        requireView().findViewById<ProgressWebView>(R.id.webview_main).settings.domStorageEnabled = true
        requireView().findViewById<ProgressWebView>(R.id.webview_main).addJavascriptInterface(JsBridge(), "java_obj")
    }

    /**
     * Builds the bottom download popup around a RecyclerView. Selecting an item in it only logs
     * the source page and action.
     */
    private fun initDownloadPopup() {
        var contentView =
            LayoutInflater.from(context).inflate(R.layout.popu_download, null)
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        downloadListAdLayout = contentView.findViewById<NativeAdLayout>(R.id.native_ad_container)
        recycler = contentView.findViewById<RecyclerView>(R.id.download_list)
        recycler.layoutManager = LinearLayoutManager(context)
        // The adapter gets the shared companion downloadList itself, so entries that download adds
        // or removes appear once it is notified.
        list_adapter = PopupDownloadAdapter(context ,downloadList)
        list_adapter.setListener(object : PopupDownloadAdapter.PopupUrlListener {
            override fun onUrlSelected(url: String) {
                LogUtils.logDownloadFrom(currentUrl, currentAction)
            }
        })
        recycler.adapter = list_adapter
        popupWindow.isOutsideTouchable = true
        popupWindow.setOnDismissListener { restoreWindow() }
        popupWindow.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.WHITE))
    }

    /**
     * Builds the dropdown menu with share, settings, back and refresh actions. Each action closes
     * the menu, and the menu does not dim the window.
     */
    private fun initMorePopup() {
        val moreView = LayoutInflater.from(context).inflate(R.layout.popu_tab, null)
        moreWindow = PopupWindow(moreView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        moreView.findViewById<LinearLayout>(R.id.share).setOnClickListener {
            LogUtils.logShareApp("1:" + currentUrl)
            moreWindow.dismiss()
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_tip))
            shareIntent.type = "text/plain"
            // A device with no app that handles ACTION_SEND throws ActivityNotFoundException, and
            // that case is ignored.
            try {
                activity?.startActivity(shareIntent)
            } catch (e: ActivityNotFoundException) {
            }
        }
        //setting
        moreView.findViewById<LinearLayout>(R.id.setting).setOnClickListener {
            openSettings()
            moreWindow.dismiss()
        }
        //back
        moreView.findViewById<LinearLayout>(R.id.back).setOnClickListener {
            handleBack(activity)
            moreWindow.dismiss()
        }
        //refresh
        moreView.findViewById<LinearLayout>(com.vidi.video.downloader.R.id.refresh).setOnClickListener {
            pendingAction = ""
            if (requireView().findViewById<View>(R.id.webview_default).visibility != View.VISIBLE)
                requireView().findViewById<ProgressWebView>(R.id.webview_main)?.reload()
            moreWindow.dismiss()
        }
        moreWindow.isOutsideTouchable = true
        moreWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
            }
        })
        moreWindow.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))
    }

    /**
     * Shows the menu just below the more button, near the right edge of the screen. Nothing
     * happens if initMorePopup has not run yet.
     */
    private fun showMoreWindow() {
        if (!this::moreWindow.isInitialized) {
            return
        }
        requireView().findViewById<ImageView>(R.id.more).getLocationOnScreen(location)
        val anchorRect = Rect(
            location[0], location[1], location[0] + requireView().findViewById<ImageView>(R.id.more).width,
            location[1] + requireView().findViewById<ImageView>(R.id.more).height
        )
        val screenWidth = Util.getScreenWidth(context)
        // moreWindow.width returns the WRAP_CONTENT value -2 given at construction, so x =
        // screenWidth - 10 + 1. On a 1080-pixel screen that is 1071.
        val popupWidth = screenWidth -10
        moreWindow.showAtLocation(
            this.view,
            Gravity.NO_GRAVITY,
            popupWidth - moreWindow.width /2 ,
            anchorRect.bottom
        )

    }

    private fun openSettings() {
        val intent = Intent(activity, SettingActivity::class.java).apply {
            putExtra("current_url", currentUrl)
        }
        activity?.startActivity(intent)
    }

    /**
     * Fades the whole activity window to 30% opacity behind a popup. Every caller pairs it with a
     * popup whose dismiss listener calls restoreWindow.
     */
    private fun dimWindow() {
        if (activity == null) return
        val layoutParams = activity!!.window.attributes
        layoutParams.alpha = 0.3f
        activity!!.window.attributes = layoutParams
        activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    /**
     * Sets the activity window back to full opacity. It does nothing once the fragment is
     * detached.
     */
    private fun restoreWindow() {
        val activity = activity ?: return
        val layoutParams = activity.window.attributes
        layoutParams.alpha = 1f
        activity.window.attributes = layoutParams
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    /**
     * Builds the download-ad popup, which cannot be dismissed by outside taps. Its dismiss
     * listener restores the window only when reviewPending is false.
     */
    private fun initDownloadAdPopup() {
        val inflater = LayoutInflater.from(WtvApplication.getInstance().applicationContext)
        val popupView: View = inflater.inflate(R.layout.popu_download_ad, null)
        downAdPopuwindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        downloadPopupAdLayout = popupView.findViewById<NativeAdLayout>(R.id.native_ad_container)
        downloadPopupAdView = popupView.findViewById<View>(R.id.ad_layout)

        popupView.findViewById<Button>(R.id.watch).setOnClickListener {
            downAdPopuwindow.dismiss()
        }
        downAdPopuwindow.isOutsideTouchable = false
        downAdPopuwindow.setOnDismissListener { if(!reviewPending)restoreWindow() }
        downAdPopuwindow.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))
    }

    /**
     * Wires the home screen shortcuts. The address area, refresh and Google entries open
     * SearchActivity and mark the action as "search". The three site tiles load their page through
     * loadUrl, and the last tile opens GuideActivity and sets a Config flag.
     */
    private fun bindShortcutClicks() {
        requireView().findViewById<View>(R.id.webview_default)
            .findViewById<View>(com.vidi.video.downloader.R.id.currentText).setOnClickListener {
                val intent = Intent(activity, SearchActivity::class.java).apply {
                    putExtra("EXTRA_URL", currentUrl)
                }
                activity?.startActivity(intent)
                currentAction = "search"
                LogUtils.logKeyAction(currentAction)
            }
        requireView().findViewById<View>(R.id.webview_default)
            .findViewById<View>(com.vidi.video.downloader.R.id.refresh).setOnClickListener {
                val intent = Intent(activity, SearchActivity::class.java).apply {
                    putExtra("EXTRA_URL", currentUrl)
                }
                activity?.startActivity(intent)
                currentAction = "search"
                LogUtils.logKeyAction(currentAction)
            }
        requireView().findViewById<View>(R.id.webview_default).findViewById<View>(R.id.google)
            .setOnClickListener {
                val intent = Intent(activity, SearchActivity::class.java).apply {
                    putExtra("EXTRA_URL", currentUrl)
                }
                activity?.startActivity(intent)
                currentAction = "search"
                LogUtils.logKeyAction(currentAction)
            }
        fbLayout =  requireView().findViewById<View>(R.id.webview_default)
            .findViewById<View>(R.id.fb_layout)
        fbLayout?.setOnClickListener {
            loadUrl(KeyAction("https://www.facebook.com", "facebook"))
            LogUtils.logClickNavigation("facebook")
        }
        requireView().findViewById<View>(R.id.webview_default)
            .findViewById<View>(R.id.ins_layout)
            .setOnClickListener {
                loadUrl(KeyAction("https://www.instagram.com", "instagram"))
                LogUtils.logClickNavigation("instagram")
            }
        requireView().findViewById<View>(R.id.webview_default)
            .findViewById<View>(R.id.twitter_layout)
            .setOnClickListener {
                loadUrl(KeyAction("https://mobile.twitter.com/", "twitter"))
                LogUtils.logClickNavigation("twitter")
            }
        requireView().findViewById<View>(R.id.webview_default)
            .findViewById<View>(R.id.live_leak_layout)
            .setOnClickListener {
                activity?.startActivity(Intent(this.activity, GuideActivity::class.java))
                Config.set("safevsfsfd", true)
                LogUtils.showClickHowToDownload("how to download_header")
            }

    }

    /**
     * Read by the download-ad popup's dismiss listener. The finish popup's "later" button sets it
     * to false.
     */
    private var reviewPending = false

    /**
     * Builds the finish popup and points finishAdLayout and finishAdView at its views. This must
     * happen before showFinishAd, or the card would bind into a container that is not in the
     * popup. "watch" posts SHOW_LAST, and any dismissal restores the window and may offer the rate
     * popup.
     */
    private fun showFinishedPopup() {

        val inflater = LayoutInflater.from(WtvApplication.getInstance().applicationContext)
        val popupView: View = inflater.inflate(R.layout.popu_finished, null)
        finishPopuwindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        finishAdLayout = popupView.findViewById<NativeAdLayout>(R.id.native_ad_container)
        finishAdView = popupView.findViewById<View>(R.id.ad_layout)
        popupView.findViewById<Button>(R.id.watch).setOnClickListener {
            finishPopuwindow.dismiss()
            RxBus.get().post("SHOW_LAST", "")
        }
        // The empty listener consumes taps on the content area.
        popupView.findViewById<LinearLayout>(R.id.container).setOnClickListener { }
        popupView.findViewById<View>(R.id.later).setOnClickListener {
            finishPopuwindow.dismiss()
            reviewPending=false
        }
        finishPopuwindow.isOutsideTouchable = false
        finishPopuwindow.setOnDismissListener {
            restoreWindow()
            showRatePopupIfNeeded()
        }
        finishPopuwindow.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))
    }

    fun getRateShown():Boolean{
        return rateShown
    }

    fun setRateShown(value:Boolean){
        rateShown=value
    }

    /**
     * Builds and shows a full-screen, two-stage rate popup. The first stage takes a star rating,
     * and the second stage, reached only with a rating of 3 or lower, collects text feedback.
     */
    private fun showRatePopup() {
        val popupView =
            LayoutInflater.from(context).inflate(R.layout.popu_rate, null)
        ratePopu = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        // The star listeners get this IntRef and share it with the button handler. It holds 0
        // until a star listener writes to it, so pressing the button without a star goes to the
        // feedback stage.
        val rating = Ref.IntRef()
        val isRate = Ref.BooleanRef()
        isRate.element = true
        val title = popupView.findViewById<TextView>(R.id.rate_title)
        val desc = popupView.findViewById<TextView>(R.id.rate_desc)
        val feedbackEt = popupView.findViewById<EditText>(R.id.feed_et)
        feedbackEt.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        val starImg = Ref.ObjectRef<ImageView>()
        starImg.element = popupView.findViewById<ImageView>(R.id.rate_img)
        var starLayout = popupView.findViewById<LinearLayout>(R.id.rate_star)
        val star1 = popupView.findViewById<ImageView>(R.id.star1)
        val star2 = popupView.findViewById<ImageView>(R.id.star2)
        val star3 = popupView.findViewById<ImageView>(R.id.star3)
        val star4 = popupView.findViewById<ImageView>(R.id.star4)
        val star5 = popupView.findViewById<ImageView>(R.id.star5)
        val rateBtn = popupView.findViewById<Button>(R.id.rate_btn)
        val later = popupView.findViewById<TextView>(R.id.next)
        star1.setOnClickListener(StarRating1Listener(star1, star2, star3, star4, star5, rateBtn,  rating))
        star2.setOnClickListener(StarRating2Listener(star1, star2, star3, star4, star5, rateBtn,  rating))
        star3.setOnClickListener(StarRating3Listener(star1, star2, star3, star4, star5, rateBtn,  rating))
        star4.setOnClickListener(StarRating4Listener(star1, star2, star3, star4, star5, rateBtn,  rating))
        star5.setOnClickListener(StarRating5Listener(star1, star2, star3, star4, star5, rateBtn,  rating))
        rateBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (isRate.element) {
                    // A rating of 4 or 5 opens the store page for this package and closes the
                    // popup. A failure to start the store is printed, and the popup still closes.
                    if (rating.element > 3) {
                        try {
                            val uri = Uri.parse(
                                "market://details?id=" + WtvApplication.getInstance()
                                    .getPackageName()
                            )
                            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(goToMarket)
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                        ratePopu.dismiss()
                    } else {
                        // A rating of 3 or lower switches the same popup to the feedback stage in
                        // place, by hiding the stars and showing the text field.
                        isRate.element = false
                        rateBtn.text = getString(R.string.submit)
                        later.text = getString(R.string.no)
                        title.text = getString(R.string.feedback)
                        desc.text = getString(R.string.please)
                        starImg.element!!.visibility = View.INVISIBLE
                        starLayout.visibility = View.INVISIBLE
                        feedbackEt.visibility = View.VISIBLE
                    }
                } else {
                    // An empty feedback text keeps the popup open. Only non-empty text is logged,
                    // thanked and closed.
                    if (feedbackEt.text.toString().isNotEmpty()) {
                        LogUtils.logFeedback(feedbackEt.text.toString())
                        ratePopu.dismiss()
                        Toast.makeText(
                            WtvApplication.getInstance().applicationContext,
                            getString(R.string.thanks),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        })
        later.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setRateShown(true)
                ratePopu.dismiss()
            }
        })
        var container = popupView.findViewById<FrameLayout>(R.id.container)
        container.setOnClickListener {  }
        ratePopu.isOutsideTouchable = false
        // Closing without "later" stores "fws" as false, so showRatePopupIfNeeded stops offering
        // it. "later" sets rateShown, which stores "fws" as true and blocks the prompt only for
        // the rest of this fragment instance.
        ratePopu.setOnDismissListener { restoreWindow()
            rateRequested=false
            if(!rateShown){
                Config.set("fws", false)
            }else{
                Config.set("fws", true)
            }
        }
        ratePopu.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))
        dimWindow()
            ratePopu.showAtLocation(rootView, Gravity.CENTER, 0,0)

    }


    /**
     * Shows the finish popup centred over a dimmed window, unless the download-ad, rate or finish
     * popup is already showing. finishPopuwindow must already exist: both callers either check it
     * or build it first.
     */
    private fun showFinishPopupIfReady() {
        if (::downAdPopuwindow.isInitialized && downAdPopuwindow.isShowing)
            return
        if (::ratePopu.isInitialized && ratePopu.isShowing)
            return
        if (::finishPopuwindow.isInitialized && finishPopuwindow.isShowing)
            return
        // While AdUtils.hasLoggingDownloadInter is true, showing is put off. The pending flag lets
        // ShowFinishPre try again on SHOW_PROGRESS_FINISHED.
        if (AdUtils.hasLoggingDownloadInter) {
            finishPopupPending = true
            return
        }
        dimWindow()
        showFinishAd()
        LogUtils.logShowFinishPopu("1")
        finishPopuwindow.showAtLocation(requireView().findViewById<ImageView>(R.id.download_btn), Gravity.CENTER, 0, 0)
    }

    /**
     * On FINISH_DOWNLOAD, removes the finished video's URL from downloadingUrls, so a later
     * "download" event for the same URL is accepted again.
     */
    @Subscribe(
        tags = [Tag("FINISH_DOWNLOAD")],
        thread = EventThread.MAIN_THREAD
    )
    fun finishDownload(video: VideoModel) {
        Log.d("finish download ", video.id.toString())
       try{
           downloadingUrls.remove(video.url)
       }catch (e:Exception){

       }

    }

    /**
     * Runs LoadInterstitialRunnable on the main thread. download posts this event for each new URL
     * it accepts.
     */
    @Subscribe(
        tags = [Tag("LOAD_INTERS")],
        thread = EventThread.MAIN_THREAD
    )
    fun loadInters(str: String) {
        LoadInterstitialRunnable.run()
    }

    @Subscribe(
        tags = [Tag("SHAKE")],
        thread = EventThread.MAIN_THREAD
    )
    fun shakeBtn(videoUrl: String) {
        shakeDownloadButton()
    }

    /**
     * The first event builds the finish popup and then loads its ad. Later events only reload the
     * ad into the existing popup. Because the handler already runs on the main thread,
     * runOnUiThread runs the block at once, before progressFinished is read again.
     */
    @Subscribe(
        tags = [Tag("REFRESH_PROGRESS_FINISH_AD")],
        thread = EventThread.MAIN_THREAD
    )
    fun refreshProgressFinishAd(sd: String) {
        if(!progressFinished) {
            activity?.runOnUiThread(Runnable {
                showFinishedPopup()
                loadProgressFinishAd()
                progressFinished=true
            })
        }else{
            loadProgressFinishAd()
        }
    }

    /**
     * Receives found video URLs on an IO thread. Each new URL becomes a VideoModel at the head of
     * the shared list, and list changes reach the adapter only through runOnUiThread. The cover
     * and real size are then fetched on a worker thread.
     */
    @Subscribe(
        tags = [Tag("download")],
        thread = EventThread.IO
    )
    fun download(videoUrl: String) {
        Log.d("download video url ", videoUrl)
        // Checked and added in one step: "download" posts arrive on several IO threads.
        if(!downloadingUrls.addIfAbsent(videoUrl))
            return
        val name = MatcherUtil.getName(videoUrl)
        activity?.runOnUiThread(Runnable {
            RxBus.get().post("LOAD_INTERS", "")
        })
        // Titles come from MatcherUtil.getName, so two URLs that give the same name produce only
        // one entry. The button still shakes for the second URL.
        if(!containsTitle(name)) {
            val video = VideoModel()
            video.title = name
            // With [A, B, C] in the list, last is 3, so C at index 2 is removed and the new entry
            // goes to index 0, giving [N, A, B]. A shorter list just grows by one at the head.
            val last = downloadList.size
            // The popup list keeps at most three entries
            if (last == 3) {
                downloadList.removeAt(last - 1)
                activity?.runOnUiThread(Runnable {
                    list_adapter.notifyItemRemoved(last - 1)
                    list_adapter.notifyDataSetChanged()
                })
                downloadList.add(0, video)
                activity?.runOnUiThread(Runnable {
                    list_adapter.notifyItemInserted(0)
                    list_adapter.notifyDataSetChanged()
                })
            } else {
                downloadList.add(0, video)
                activity?.runOnUiThread(Runnable {
                    list_adapter.notifyItemInserted(0)
                    list_adapter.notifyDataSetChanged()
                })

            }
            // These fields are set after the model is already in the list. The adapter reads them
            // through the shared reference when it next binds the row.
            video.url = videoUrl
            video.size = fileSize
            // Cover and size are filled in later on a worker thread and replace the 0 size written
            // above. No adapter notification follows them in this method.
            ThreadUtils.postOnWorker(Runnable {
                Log.d("thumbnail", "mainpage get thumbnail")
                video.cover = VideoDetail.getOnlineThumbnail(video, context)
                video.size = HttpUtils.getLength(videoUrl) * 1L
            })

            video.type = 1
            video.filePath = Environment.getExternalStorageDirectory().absolutePath + "/wtv_download/"
            val time = System.currentTimeMillis()
            // The id is the time the entry was created, in milliseconds.
            video.id = time
        }


        // Shakes the button whenever the list is non-empty, even when no entry was added.
        activity?.runOnUiThread(Runnable {
            if (downloadList.size > 0)
                shakeDownloadButton()
        })
    }

    /**
     * Switches the download icon to its "new" state and replays the shake. The animator is created
     * on the first call and reused afterwards.
     */
    fun shakeDownloadButton() {
        requireView().findViewById<ImageView>(R.id.download_btn).setImageResource(R.drawable.download_new)
        if (shakeAnimator == null) {
            shakeAnimator = AnimateUtils.shakeKeyframe(requireView().findViewById<ImageView>(R.id.download_btn), 20, 1000)
        }
        shakeAnimator?.start()
    }

    /**
     * On ADD_DOWN_TASK, closes the download popup. If no candidates remain, the button shows the
     * failed icon.
     */
    @Subscribe(
        tags = [Tag("ADD_DOWN_TASK")],
        thread = EventThread.MAIN_THREAD
    )
    fun dissMiss(videoModel: VideoModel) {
        popupWindow.dismiss()
        if(downloadList.size==0) {
            requireView().findViewById<ImageView>(R.id.download_btn).setImageResource(R.drawable.download_failed)
            pendingAction = ""
        }

    }

    /**
     * Used by search results on LOAD_URL_FROM_SEARCH and by the home screen's site tiles. It
     * reloads the download ad, switches from the home screen to the web view, records the action,
     * and loads the text as a URL or as a Google video search.
     */
    @Subscribe(
        tags = [Tag("LOAD_URL_FROM_SEARCH")],
        thread = EventThread.MAIN_THREAD
    )
    fun loadUrl(keyAction: KeyAction) {
        AdUtils.reloadAdDownload()
        requireView().findViewById<TextView>(R.id.currentText).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.refresh).visibility = View.VISIBLE
        currentAction = keyAction.action
        webClient?.setAction(currentAction)
        LogUtils.logKeyAction(currentAction)
        requireView().findViewById<TextView>(R.id.currentText).setText(keyAction.url)
        currentUrl = keyAction.url
        requireView().findViewById<ProgressWebView>(R.id.webview_main).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.webview_default).visibility = View.GONE

            // Once rewritten, the iPhone agent stays in place for later loads of other sites until
            // goHome restores the saved agent.
            if (keyAction.url.contains("facebook")) {
                // Facebook pages are loaded with an iPhone user agent
                val wb = requireView().findViewById<ProgressWebView>(R.id.webview_main)
                val originUa: String = wb.settings.userAgentString
                if(!originUa.contains("iphone")) {
                    val index = originUa.indexOf("(")
                    val end = originUa.indexOf(")")
                    if (index < end) {
                        val prefix: String = originUa.substring(0, index + 1)
                        val suffix: String = originUa.substring(end, originUa.length)
                        val iphoneUserAgent = "$prefix" + "iPhone; CPU iPhone OS 11_0" + suffix
                        Log.d("uatest facebook:", iphoneUserAgent)
                        requireView().findViewById<ProgressWebView>(R.id.webview_main).settings.userAgentString =
                            iphoneUserAgent
                    }
                }
            }

        if (keyAction.url.startsWith("http") ) {
            requireView().findViewById<ProgressWebView>(R.id.webview_main)?.loadUrl(keyAction.url)
            LogUtils.logPaste(keyAction.toString())
        } else {
            requireView().findViewById<ProgressWebView>(R.id.webview_main)?.loadUrl("https://www.google.com/search?tbm=vid&q=" + Uri.encode(keyAction.url))
            LogUtils.logSearch(keyAction.url.toString())
        }
    }

    @Subscribe(
        tags = [Tag("SHOW_DOWNLOADING_AD_POPU")],
        thread = EventThread.MAIN_THREAD
    )
    fun showDownAdPopu(str: String) {
    }

    /**
     * On SHOW_FINISH_, tries to show the finish popup only after it has been built, and not while
     * it or the download popup is already on screen.
     */
    @Subscribe(
        tags = [Tag("SHOW_FINISH_")],
        thread = EventThread.MAIN_THREAD
    )
    fun finishDownload(str: String) {
        if (::finishPopuwindow.isInitialized) {

            if (finishPopuwindow.isShowing)
                return
            if (popupWindow.isShowing) {
                return
            }
            showFinishPopupIfReady()

        }
    }

    /**
     * Runs only if a finish popup was put off by showFinishPopupIfReady. It builds the popup if
     * needed, reloads the ad, tries to show it again, and then clears the pending flag.
     */
    @Subscribe(
        tags = [Tag("SHOW_PROGRESS_FINISHED")],
        thread = EventThread.MAIN_THREAD
    )
    fun ShowFinishPre(str: String) {
        if(finishPopupPending){
            if(!progressFinished) {
                activity?.runOnUiThread(Runnable {

                    showFinishedPopup()
                    loadProgressFinishAd()
                    progressFinished=true
                })
            }else{
                loadProgressFinishAd()
            }
            showFinishPopupIfReady()
            finishPopupPending=false
        }


    }

    /**
     * Linear search of the shared list for an exact title match. It is called from IO threads in
     * download.
     */
    private fun containsTitle(title: String): Boolean {
        synchronized(this) {
            for (video in downloadList) {
                if (video.getTitle() == title) {
                    return true
                }
            }
            return false

        }
    }

    override fun onPause() {
        super.onPause()

        pendingAction = null
    }

    /**
     * Stops the shake and unsubscribes from RxBus, so no event reaches this fragment after it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        shakeAnimator?.cancel()
        RxBus.get().unregister(this)

    }

    /**
     * Back goes through three steps: first the web view's history while a page is showing, then
     * the home screen once the history runs out, and on the home screen the host activity's exit
     * popup.
     */
    fun handleBack(context: Context?) {
        if (view?.findViewById<ProgressWebView>(R.id.webview_main) != null && requireView().findViewById<ProgressWebView>(R.id.webview_main).visibility == View.VISIBLE && requireView().findViewById<ProgressWebView>(R.id.webview_main).canGoBack()) {
            requireView().findViewById<ProgressWebView>(R.id.webview_main).goBack()
        } else if (view?.findViewById<View>(R.id.webview_default) != null && requireView().findViewById<View>(R.id.webview_default).visibility == View.GONE) {

            goHome()
        } else {
            (context as MainActivity?)?.showExitPopup()
        }
    }

    private fun registerBus() {
        RxBus.get().register(this)
    }

    /**
     * Hides the web view and shows the home screen. It restores the saved user agent if one was
     * stored, and clears history so back navigation cannot return to earlier pages.
     */
    fun goHome(){
        requireView().findViewById<ProgressWebView>(R.id.webview_main).visibility = View.GONE
        var oldUA= Config.get("sdfsfwfsdfs")
        if(oldUA.length>0) {
            requireView().findViewById<ProgressWebView>(R.id.webview_main).settings.userAgentString=Config.get("sdfsfwfsdfs")
        }
        // Without this, handleBack would find back history on the web view the next time a page
        // loads.
        requireView().findViewById<ProgressWebView>(R.id.webview_main).clearHistory()
        requireView().findViewById<TextView>(R.id.currentText).text = ""
        requireView().findViewById<TextView>(R.id.currentText).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.refresh).visibility = View.GONE
        requireView().findViewById<View>(R.id.webview_default).visibility = View.VISIBLE
    }

    /**
     * Loads shared text directly as a URL with the action "share", after switching to the web view
     * and hiding the soft keyboard.
     */
    fun loadSharedText(text: String) {
        requireView().findViewById<TextView>(R.id.currentText).text = text
        LogUtils.logFromShare(text)
        currentUrl = text
        requireView().findViewById<ProgressWebView>(R.id.webview_main)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.currentText)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.refresh).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.download_btn).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.webview_default).visibility = View.GONE
        // imm!! throws if the fragment has no context when this runs.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm!!.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        currentAction = "share"
        webClient?.setAction(currentAction)
        LogUtils.logKeyAction(currentAction)
        requireView().findViewById<ProgressWebView>(R.id.webview_main)?.loadUrl(text)

    }

    /**
     * Shows the shared text in the address bar with the action "share", then loads a Google video
     * search for it, encoded with Uri.encode.
     */
    fun loadSharedTextAsSearch(text: String) {
        requireView().findViewById<TextView>(R.id.currentText).text = text
        LogUtils.logFromShare(text)
        currentUrl = text
        requireView().findViewById<TextView>(R.id.currentText)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.refresh).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.download_btn).visibility = View.VISIBLE
        requireView().findViewById<ProgressWebView>(R.id.webview_main)?.visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.webview_default).visibility = View.GONE
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm!!.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        requireView().findViewById<ProgressWebView>(R.id.webview_main)?.loadUrl(text)
        currentAction = "share"
        webClient?.setAction(currentAction)
        LogUtils.logKeyAction(currentAction)
        requireView().findViewById<ProgressWebView>(R.id.webview_main)?.loadUrl("https://www.google.com/search?tbm=vid&q=" + Uri.encode(text))
    }

    /**
     * Lives outside any fragment instance, so the candidate list survives when the fragment is
     * recreated.
     */
    companion object {
        private const val EXTRA_POSITION = "extra_position"
        /**
         * CopyOnWriteArrayList lets download change the list on IO threads while the adapter and
         * containsTitle iterate over it, because each iteration works on a snapshot.
         */
        private var downloadList = CopyOnWriteArrayList<VideoModel>()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
