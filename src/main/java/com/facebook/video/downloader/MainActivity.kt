/*
 * Hosts a three-page ViewPager tied to a bottom navigation bar, and turns incoming share or view
 * intents into stored Config values before it shows the first page. Menu selection moves the
 * pager, and page changes check the matching menu item, so the two stay in step, with currentTab
 * tracking the last tab that was logged. RxBus registration in onCreate and unregistration in
 * onDestroy bound the window in which the SHOW_LAST event can jump to the third page. A back press
 * returns to page 0 first, then passes to the index fragment. The exit popup dims the window while
 * it is shown and restores it on dismiss.
 */
package com.facebook.video.downloader

import android.app.Activity
import android.app.PendingIntent
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.facebook.ads.NativeAdLayout
import com.facebook.instagram.nativead.progress.NativeAdProgressFragment
import com.facebook.video.downloader.util.LogUtils
import com.facebook.video.downloader.util.SPUtils
import com.facebook.video.downloader.util.SystemUtil
import com.facebook.video.downloader.util.config.Config
import com.facebook.video.downloader.view.fragment.BaseLogActivity
import com.facebook.video.downloader.view.fragment.DownloadManagerFragment
import com.facebook.video.downloader.view.fragment.MainIndexFragment
import com.facebook.video.downloader.view.widget.Listen2PasteEditText
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.umeng.analytics.MobclickAgent

class MainActivity : BaseLogActivity(), Listen2PasteEditText.ClipboardListener {
    private var navigationView: BottomNavigationView? = null
    private var viewPager: ViewPager? = null
    /**
     * Pager index of the last logged tab (0, 1 or 2), so choosing the same tab again does not log
     * it twice.
     */
    private var currentTab: Int = 0
    /**
     * Built in initPopupWindow; showExitPopup checks isInitialized before using it.
     */
    private lateinit var popupWindow: PopupWindow
    private lateinit var nativeAdLayout: NativeAdLayout
    
    private var clipboardManager: ClipboardManager? = null
    /**
     * List order is the pager order and must match the menu item order; onBackPressed casts index
     * 0 to MainIndexFragment.
     */
    private var fragments = ArrayList<androidx.fragment.app.Fragment>()

    override fun onPaste(clipboard: Any?) {
        // With a null manager or an empty clip the count falls back to 0 and nothing is logged.
        val count = clipboardManager?.primaryClip?.itemCount ?: 0
        if (count > 0) {
            val clipItem = clipboardManager?.primaryClip?.getItemAt(0)
            LogUtils.logPaste(clipItem.toString())
        }
    }

    override fun onCut(clipboard: Any?) { }

    override fun onCopy(clipboard: Any?) { }

    /**
     * setContentView must come before initViews, which looks up views, and initViews must run
     * before handleIntent, which moves the pager.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        RxBus.get().register(this)
        initViews()
        initPopupWindow()
        handleIntent(intent)
        setupAds()
        createShortcutOnFirstLaunch()
    }

    // Requests the home-screen shortcut only on the first launch.
    fun createShortcutOnFirstLaunch() {
        // The flag defaults to true, so a missing entry counts as the first launch; it is cleared
        // once the request is sent, whatever the user answers.
        if (Config.get("sfasfwvsdfsd", true)) {
            createShortcut(this)
            Config.set("sfasfwvsdfsd", false)
        }
    }

    /**
     * Only a text/plain ACTION_SEND or an ACTION_VIEW with data is stored; any other intent,
     * including null, still resets the pager to page 0.
     */
    private fun handleIntent(intent: Intent?) {
        val action = intent?.action
        val type = intent?.type
        val data = intent?.data
        
        if (Intent.ACTION_SEND == action && type != null) {
            if ("text/plain" == type) {
                var sharedText = intent?.getStringExtra(Intent.EXTRA_TEXT)
                if (sharedText != null && sharedText.isNotEmpty()) {
                    if (sharedText.contains("http")) {
                        if (sharedText.contains("http")) {
                            val position = sharedText.indexOf("http")
                            Log.d("position", "$position")
                            Log.d("url", "$sharedText")
                            if (position != -1) {
                                sharedText = sharedText.substring(position, sharedText.length)
                            }
                            Log.d("final url", "$sharedText")
                            // One key holds the kind ("url" or "text") and the other holds the
                            // content; both are always written as a pair.
                            Config.set("sdfsfwfwvs", "url")
                            Config.set("sfsfsf", sharedText)
                        }
                    } else {
                        // Text with no "http" is stored unchanged and marked as "text".
                        Config.set("sfsfsf", sharedText)
                        Config.set("sdfsfwfwvs", "text")
                    }
                }
            }
        } else if (Intent.ACTION_VIEW == action && data != null) {
            // The whole data URI string is stored as a url.
            Config.set("sdfsfwfwvs", "url")
            Config.set("sfsfsf", data.toString())
        }
        viewPager?.currentItem = 0
    }

    /**
     * getIntent() still returns the old intent here, so the new one is passed on directly.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun initViews() {
        viewPager = findViewById(R.id.mViewPager)
        navigationView = findViewById(R.id.navigation)
        // Returning true keeps the tapped item checked. The status bar is white on the home page
        // and blue on the other two.
        navigationView!!.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.navigation_dashboard -> {
                        SystemUtil.setStatusBarColor(this@MainActivity, Color.parseColor("#345398"))
                        // Logging and the tab hooks run only when the tab changes, but the pager
                        // is set on every tap.
                        if (currentTab != 1) {
                            currentTab = 1
                            LogUtils.logClickTab("Progress")
                            onProgressTabSelected()
                            onFinishedTabSelected()
                        }
                        viewPager?.currentItem = 1
                    }
                    R.id.navigation_home -> {
                        SystemUtil.setStatusBarColor(this@MainActivity, Color.WHITE)
                        if (currentTab != 0) {
                            currentTab = 0
                            LogUtils.logClickTab("Tab")
                        }
                        viewPager?.currentItem = 0
                    }
                    R.id.navigation_notifications -> {
                        SystemUtil.setStatusBarColor(this@MainActivity, Color.parseColor("#345398"))
                        if (currentTab != 2) {
                            currentTab = 2
                            LogUtils.logClickTab("Finished")
                        }
                        viewPager?.currentItem = 2
                    }
                    else -> {
                        // Any other item goes to page 0 without updating currentTab.
                        LogUtils.logClickTab("Tab")
                        viewPager?.currentItem = 0
                    }
                }
                return true
            }
        })
        
        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // Page position is used directly as the menu item index, so menu order must match
                // the fragments list. currentTab and the status bar colour are not changed here.
                val item = navigationView!!.menu.getItem(position)
                item.isChecked = true
            }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }
            override fun onPageScrollStateChanged(state: Int) { }
        })
        
        fragments = ArrayList(3)
        fragments.add(MainIndexFragment())
        fragments.add(NativeAdProgressFragment())
        fragments.add(DownloadManagerFragment())
        
        val adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): androidx.fragment.app.Fragment {
                return fragments[position]
            }
            override fun getCount(): Int {
                return fragments.size
            }
        }
        viewPager!!.adapter = adapter
        // A limit of 2 with three pages keeps every fragment alive, whichever page is showing.
        viewPager!!.offscreenPageLimit = 2
    }

    private fun showGuide() {
        // Logs on every resume until the flag becomes true; nothing in this class sets it.
        if (!Config.get("safevsfsfd", false)) {
            LogUtils.logShowGuide("1")
        }
    }

    /**
     * Runs on the main thread because it moves the pager.
     */
    @Subscribe(tags = [Tag("SHOW_LAST")], thread = EventThread.MAIN_THREAD)
    fun showLast(tag: String) {
        viewPager?.currentItem = 2
        if (currentTab != 2) {
            currentTab = 2
            LogUtils.logClickTab("Finished")
        }
    }

    fun preparePopup() { }

    private fun initPopupWindow() {
        val layout = LayoutInflater.from(this).inflate(R.layout.finish_exit, null)
        // focusable true lets the popup take touches and back presses first.
        popupWindow = PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // Container inside the popup layout that is meant to hold a native ad.
        nativeAdLayout = layout.findViewById(R.id.native_ad_container)
        val exitView = layout.findViewById<TextView>(R.id.exit)
        exitView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                popupWindow.dismiss()
                this@MainActivity.finish()
            }
        })
        // A touch outside the popup dismisses it, and the dismiss listener then restores the
        // window alpha.
        popupWindow.isOutsideTouchable = true
        popupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                restoreWindowAlpha()
            }
        })
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
    }

    /**
     * Undoes dimWindow by returning the activity window to full opacity.
     */
    private fun restoreWindowAlpha() {
        val params = window.attributes
        params.alpha = 1.0f
        window.attributes = params
        // FLAG_DIM_BEHIND stays set, so only the alpha value changes between the two states.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    private fun dimWindow() {
        val params = window.attributes
        // Drops the activity window to 30% opacity while the exit popup is shown.
        params.alpha = 0.3f
        window.attributes = params
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    private fun setupAds() { }

    override fun onResume() {
        super.onResume()
        showGuide()
    }

    fun createShortcut(context: Activity) {
        // Below Android O, a broadcast asks the launcher to add the shortcut; "duplicate" false
        // asks it not to add a second copy.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            val intent = Intent("com.android.launcher.action.INSTALL_SHORTCUT")
            intent.putExtra("android.intent.extra.shortcut.NAME", getString(R.string.app_name))
            intent.putExtra("duplicate", false)
            intent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher_fb_round))
            val mainIntent = Intent(context, MainActivity::class.java)
            mainIntent.addCategory("android.intent.category.LAUNCHER")
            intent.putExtra("android.intent.extra.shortcut.INTENT", mainIntent)
            context.sendBroadcast(intent)
        } else {
            // From O on, a pin is requested only if the launcher supports it. The shortcut id is
            // the app name. ShortCutReceiver gets the callback through a PendingIntent with
            // request code 220, and FLAG_UPDATE_CURRENT reuses that PendingIntent.
            if (ShortcutManagerCompat.isRequestPinShortcutSupported(this)) {
                val intent = Intent(context, MainActivity::class.java)
                intent.setAction("android.intent.action.VIEW")
                val shortcut = ShortcutInfoCompat.Builder(context, getString(R.string.app_name))
                    .setIcon(IconCompat.createWithResource(context, R.mipmap.ic_launcher_fb))
                    .setShortLabel(getString(R.string.app_name))
                    .setIntent(intent)
                    .build()
                val shortCutIntent = Intent(context, ShortCutReceiver::class.java)
                val pi = PendingIntent.getBroadcast(context, 220, shortCutIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                ShortcutManagerCompat.requestPinShortcut(this, shortcut, pi.intentSender)
            }
        }
    }

    override fun onBackPressed() {
        // Back from page 1 or 2 only returns to page 0; onPageSelected then checks the home menu
        // item.
        if (viewPager!!.currentItem > 0) {
            viewPager!!.currentItem = 0
            currentTab = 0
            LogUtils.logClickTab("Tab")
        } else {
            // super.onBackPressed is never called, so on page 0 the activity closes only if the
            // fragment's handler closes it. Exceptions are reported to analytics rather than
            // crashing.
            val fragment = fragments[0] as MainIndexFragment
            try {
                fragment.handleBack(this)
            } catch (e: Exception) {
                MobclickAgent.reportError(this, e)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops RxBus events reaching this destroyed activity. The preference flag
        // is set to true on every destroy.
        RxBus.get().unregister(this)
        SPUtils.getInstance().put("adfwfsgsfw", true)
    }

    fun showExitPopup() {
        // If the popup was never built, the activity just finishes.
        if (::popupWindow.isInitialized) {
            dimWindow()
            preparePopup()
            // viewPager only supplies the window token.
            popupWindow.showAtLocation(viewPager, Gravity.BOTTOM, 0, 0)
        } else {
            this@MainActivity.finish()
        }
    }

    private fun onProgressTabSelected() { }

    private fun onFinishedTabSelected() { }
}
