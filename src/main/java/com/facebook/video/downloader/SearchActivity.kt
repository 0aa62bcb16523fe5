/*
 * A search screen that turns typed text, a clipboard link or a stored history entry into a
 * KeyAction, posts it on the RxBus LOAD_URL_FROM_SEARCH tag, and then closes itself. onCreate
 * binds views, fills the history grid from the greenDAO history table, wires listeners, registers
 * with RxBus and asks AdUtils for a native ad. A matching REFRESH_AD event later builds the ad
 * card from AdUtils.ad_search_ad. Each onResume rereads the clipboard and offers the first http
 * link it finds. historyBeans is shared by reference with HistoryAdapter, so a change on one side
 * must be mirrored on the other.
 */
package com.facebook.video.downloader

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdIconView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.video.downloader.adapter.HistoryAdapter
import com.facebook.video.downloader.model.GreenDaoManager
import com.facebook.video.downloader.model.HistoryBean
import com.facebook.video.downloader.model.HistoryBeanDao
import com.facebook.video.downloader.model.KeyAction
import com.facebook.video.downloader.util.AdUtils
import com.facebook.video.downloader.view.fragment.BaseLogActivity
import com.facebook.video.downloader.view.widget.Listen2PasteEditText
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread

class SearchActivity : BaseLogActivity() {
    private var startButton: ImageView? = null
    private var pasteIcon: ImageView? = null
    private var clipboardManager: ClipboardManager? = null
    /**
     * Holds the last link taken from the clipboard. The copiedText click listener reads it at tap
     * time, so a later onResume or the close button can change what gets posted.
     */
    private var url: String? = null
    private var copiedLayout: RelativeLayout? = null
    private var copiedText: TextView? = null
    private var closeButton: ImageView? = null
    private var searchEditText: Listen2PasteEditText? = null
    private var searchButton: ImageView? = null
    private var backButton: ImageView? = null
    private var deleteButton: ImageView? = null
    private var historyList: RecyclerView? = null
    private var historyAdapter: HistoryAdapter? = null
    private var historyLayout: LinearLayout? = null
    private var adView: RelativeLayout? = null
    private var adContainer: CardView? = null
    private val urls: ArrayList<String> = ArrayList()
    /**
     * This is the same list instance handed to HistoryAdapter. loadHistory fills it once, and only
     * the delete dialog empties it.
     */
    private val historyBeans: ArrayList<HistoryBean> = ArrayList()
    private var adChoicesView: AdChoicesView? = null
    /**
     * Set once adView has been added to adContainer, so repeated REFRESH_AD events don't add the
     * same view a second time, which Android rejects because a view can have only one parent.
     */
    private var adAttached = false
    private val extraKey = "EXTRA_URL"
    private var adChoicesContainer: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        // bindViews must come first, because the next three calls use the fields it sets.
        // Registering before loadSearchAd lets a REFRESH_AD post that follows the load request
        // reach shouldShowBottomAd.
        bindViews()
        loadHistory()
        setEditorActionListener()
        setClickListeners()
        RxBus.get().register(this)
        loadSearchAd()
    }

    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = [Tag(value = "REFRESH_AD")]
    )
    /**
     * Runs on the main thread for REFRESH_AD posts and ignores any payload other than the literal
     * it is compared to below.
     */
    fun shouldShowBottomAd(adId:String) {
        if(adId== "YOUR_PLACEMENT_ID")
        {
            // The card is inflated once; later events repopulate the attached one.
            if (adView == null) bindAdViews()
            showSearchAd()
        }
    }

    private fun loadSearchAd() {
        AdUtils.loadSearchAd()
    }

    /**
     * Inflates the ad card with adContainer as its layout parent but does not attach it;
     * showSearchAd attaches it. This must run before showSearchAd, which dereferences adView with
     * !!.
     */
    private fun bindAdViews() {
        adContainer = findViewById(R.id.native_banner_ad_container)
        val layoutInflater = LayoutInflater.from(WtvApplication.getInstance().applicationContext)
        adView = layoutInflater.inflate(R.layout.new_card_ad, adContainer, false) as RelativeLayout
        adChoicesContainer = adView!!.findViewById<View>(R.id.ad_choices_container) as LinearLayout
    }

    /**
     * Does nothing while AdUtils holds no ad. Otherwise it attaches the card on the first call,
     * creates the AdChoices view once at index 0 of its container, makes the container visible,
     * and rebinds the ad's content on every call.
     */
    fun showSearchAd() {
        if (AdUtils.ad_search_ad == null)
            return
        if (!adAttached) {
            adAttached = true
            adContainer?.addView(adView)
        }
        if (AdUtils.ad_search_ad == null)
            return
        if (adChoicesView==null){
            adChoicesView = AdChoicesView(this, AdUtils.ad_search_ad, true)
            adChoicesContainer?.addView(adChoicesView, 0)
        }
        adContainer?.setVisibility(View.VISIBLE)
        populateAdView(AdUtils.ad_search_ad!!, adView!!)
    }

    /**
     * Copies the ad's texts into the card and hides the call-to-action button, keeping its space,
     * when the ad has none. It then registers seven views as clickable, with adMedia as the media
     * view and adIcon as the icon.
     */
    private fun populateAdView(ad: NativeAd, adView: View) {
        val adIcon = adView.findViewById<AdIconView>(R.id.native_ad_icon)
        val adTitle = adView.findViewById<TextView>(R.id.native_ad_title)
        val adMedia = adView.findViewById<MediaView>(R.id.native_ad_media)
        val adSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
        val body = adView.findViewById<TextView>(R.id.native_ad_body)
        val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val adCallToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)

        adCallToAction.text = ad.adCallToAction
        adCallToAction.visibility = if (ad.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        adTitle.text = ad.advertiserName
        adSocialContext.text = ad.adSocialContext
        body.text = ad.adBodyText
        sponsoredLabel.text = ad.sponsoredTranslation
        // Sizes the media view to a 1.91:1 ratio each time layout runs.
        adMedia.viewTreeObserver.addOnGlobalLayoutListener(AdMediaLayoutListener(adMedia))
        val clickableViews = ArrayList<View>()
        clickableViews.add(adCallToAction)
        clickableViews.add(adTitle)
        clickableViews.add(adIcon)
        clickableViews.add(adSocialContext)
        clickableViews.add(body)
        clickableViews.add(sponsoredLabel)
        clickableViews.add(adMedia)
        ad.registerViewForInteraction(adView, adMedia, adIcon, clickableViews)
    }

    /**
     * Shows the copied-link bar only when the primary clip's first item, once trimmed, contains
     * "http", and the bar shows the text from the first "http" onward. Every other case hides the
     * bar: no clip, no items, empty text, or no link.
     */
    private fun checkClipboard() {
        clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        if (clipboardManager != null && clipboardManager?.getPrimaryClip() != null && clipboardManager?.getPrimaryClip()!!.getItemCount() > 0) {
            val item = clipboardManager?.getPrimaryClip()?.getItemAt(0)
            val clipText = item?.text?.toString() ?: ""
            // Trim leading and trailing whitespace and control characters
            var startPos = 0
            var endPos = clipText.length - 1
            var startFlag = false
            while (startPos <= endPos) {
                val ch = clipText[if (!startFlag) startPos else endPos]
                val isNonePrintableCharacter = ch.toInt() <= ' '.toInt()
                if (!startFlag) {
                    if (!isNonePrintableCharacter) {
                        startFlag = true
                    } else {
                        startPos++
                    }
                } else if (!isNonePrintableCharacter) {
                    break
                } else {
                    endPos--
                }
            }
            url = clipText.subSequence(startPos, endPos + 1).toString()
            if (url!!.isNotEmpty()) {
                val start = url!!.indexOf("http")
                Log.d("position", "" + start)
                Log.d("url", "" + url)
                if (start != -1) {
                    url = url!!.substring(start, url!!.length)
                    copiedLayout!!.visibility = View.VISIBLE
                    copiedText!!.text = url
                    // Tapping the bar posts the link with source "paste" and closes the screen.
                    copiedText!!.setOnClickListener {
                        searchEditText!!.setText(url)
                        dismissKeyboard()
                        RxBus.get().post("LOAD_URL_FROM_SEARCH", KeyAction(url, "paste"))
                        finish()
                    }
                    // Closing clears url and hides the bar. The clipboard itself is untouched, so
                    // the same clip is offered again on the next onResume.
                    closeButton!!.setOnClickListener {
                        url = ""
                        copiedLayout!!.visibility = View.GONE
                    }
                } else {
                    copiedLayout!!.visibility = View.GONE
                }
            } else {
                copiedLayout!!.visibility = View.GONE
            }
        } else {
            copiedLayout!!.visibility = View.GONE
        }
    }

    /**
     * The clipboard is re-checked on every resume, so a link copied in another app appears when
     * the user comes back.
     */
    override fun onResume() {
        super.onResume()
        checkClipboard()
    }

    private fun setClickListeners() {
        deleteButton?.setOnClickListener {
            // Asks for confirmation. Yes empties the shared list and the adapter, hides the
            // history section, and deletes every row of the history table; Cancel does nothing.
            AlertDialog.Builder(this, R.style.DialogStyle_MM)
                    .setTitle(getString(R.string.alert))
                    .setMessage(getString(R.string.ask_delete))
                    .setPositiveButton(getString(R.string.yes), { dialog, id ->
                        historyBeans.clear()
                        historyAdapter?.clearHistory()
                        historyLayout?.visibility = View.GONE
                        GreenDaoManager.getInstance().getmDaoSession().historyBeanDao.deleteAll()
                    })
                    .setNegativeButton(getString(R.string.cancel), { dialog, id ->

                    })
                    .show()
        }
        backButton?.setOnClickListener {
            finish()
        }
        // Blank or whitespace-only input is ignored and the screen stays open. Otherwise the
        // trimmed text is posted with source "search", the untrimmed text is stored with the
        // current time through insertOrReplace, and the activity finishes.
        searchButton?.setOnClickListener {
            if (searchEditText?.getText()!=null && searchEditText?.getText()!!.trim().isNotEmpty()) {
                dismissKeyboard()
                RxBus.get().post("LOAD_URL_FROM_SEARCH", KeyAction(searchEditText?.getText()!!.trim().toString(), "search"))
                val historyBean = HistoryBean(System.currentTimeMillis(), searchEditText?.getText().toString(), 0)
                val mDaoSession = GreenDaoManager.getInstance().getmDaoSession()
                mDaoSession.historyBeanDao.insertOrReplace(historyBean)
                finish()
            }
        }
    }

    /**
     * Returns the live list shared with the adapter, not a copy.
     */
    fun getHistoryBeans(): ArrayList<HistoryBean> {
        return historyBeans
    }

    fun getHistoryAdapter(): HistoryAdapter? {
        return historyAdapter
    }

    private fun setEditorActionListener() {
        // Runs the same steps as the search button when the keyboard's search action fires.
        searchEditText?.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (searchEditText?.getText()!=null && searchEditText?.getText()!!.trim().isNotEmpty()) {
                    dismissKeyboard()
                    RxBus.get().post("LOAD_URL_FROM_SEARCH", KeyAction(searchEditText?.getText()!!.trim().toString(), "search"))
                    val historyBean = HistoryBean(System.currentTimeMillis(), searchEditText?.getText().toString(), 0)
                    val mDaoSession = GreenDaoManager.getInstance().getmDaoSession()
                    mDaoSession.historyBeanDao.insertOrReplace(historyBean)
                    finish()
                }
                // The search action is always reported as handled, even for blank input, while
                // every other action returns false so the editor's default handling applies.
                return@OnEditorActionListener true
            }
            false
        })
    }

    private fun dismissKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the decor view's window token, so the keyboard is hidden whichever view has focus.
        imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    /**
     * Reads all history rows in ascending id order and appends them to historyBeans, showing the
     * section only when at least one row exists. Only onCreate calls this, so the list is filled
     * once per activity instance.
     */
    private fun loadHistory() {
        val beans = GreenDaoManager.getInstance().getmDaoSession().historyBeanDao.queryBuilder().orderAsc(HistoryBeanDao.Properties.id).list()
        if (beans.size > 0) {
            for (i in beans.indices) {
                beans[i].let { this.historyBeans.add(it) }
            }
        }
        if (this.historyBeans.size > 0)
            historyLayout?.visibility = (View.VISIBLE)
        else
            historyLayout?.visibility = (View.GONE)

        // Four spans.
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)
        historyList?.setLayoutManager(staggeredGridLayoutManager)
        // The adapter receives historyBeans itself, so the list and the adapter's contents have to
        // be kept in step.
        historyAdapter = HistoryAdapter(this, historyBeans)
        historyAdapter?.setListener(object : HistoryAdapter.HistoryUrlListener {
            override fun onUrlSelected(url: String) {
                dismissKeyboard()
                // History picks are posted trimmed with source "search", the same as typed queries.
                RxBus.get().post("LOAD_URL_FROM_SEARCH", KeyAction(url.trim(), "search"))
                finish()
            }
        })
        historyList?.setAdapter(historyAdapter)
    }

    /**
     * Must run before loadHistory, the listener setup and checkClipboard, which all use these
     * fields. Each cast throws if its id is missing from activity_search or names a view of
     * another type.
     */
    private fun bindViews() {
        startButton = findViewById<View>(R.id.start) as ImageView
        pasteIcon = findViewById<View>(R.id.start1) as ImageView
        copiedLayout = findViewById<View>(R.id.copied) as RelativeLayout
        copiedText = findViewById<View>(R.id.copied_text) as TextView
        closeButton = findViewById<View>(R.id.close) as ImageView
        backButton = findViewById<ImageView>(R.id.back)
        searchEditText = findViewById<View>(R.id.searchEt) as Listen2PasteEditText
        searchButton = findViewById<View>(R.id.seach_action) as ImageView
        deleteButton = findViewById<View>(R.id.delete) as ImageView
        historyLayout = findViewById<View>(R.id.history_layout) as LinearLayout
        historyList = findViewById<View>(R.id.history_list) as RecyclerView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in onCreate, so the bus stops delivering REFRESH_AD to a
        // destroyed activity.
        RxBus.get().unregister(this)
    }
}
