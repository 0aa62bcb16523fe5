/*
 * Exercises the home fragment inside MainActivity: home tiles and the more menu, WebView browsing
 * with per-domain script injection and back navigation, the popup list of found videos, the
 * help/report popup and the rate popup. setUp reads the fragment's static downloadList by
 * reflection, so the tests see the list the fragment fills. Robolectric shadows record loaded
 * URLs, reloads, history and started intents, and ShadowLog entries under MobclickAgent show
 * analytics events. Private fields and methods are reached by name through Fixtures.field and
 * reflection, so these tests depend on those names.
 */
package com.facebook.video.downloader.view.fragment;

import static com.facebook.video.downloader.Fixtures.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.video.downloader.Fixtures;
import com.facebook.video.downloader.GuideActivity;
import com.facebook.video.downloader.JsBridge;
import com.facebook.video.downloader.MainActivity;
import com.facebook.video.downloader.MainActivityTest;
import com.facebook.video.downloader.R;
import com.facebook.video.downloader.SettingActivity;
import com.facebook.video.downloader.model.KeyAction;
import com.facebook.video.downloader.model.VideoModel;
import com.facebook.video.downloader.util.JsUtil;
import com.facebook.video.downloader.util.config.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainIndexFragmentTest {
    private ActivityController<MainActivity> c;
    private MainIndexFragment home;
    private View view;
    private WebView web;
    private List<VideoModel> popupList;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        Fixtures.reset();
        c = MainActivityTest.start(new Intent(Intent.ACTION_MAIN));
        home = MainActivityTest.home(c.get());
        view = home.requireView();
        web = view.findViewById(R.id.webview_main);
        // downloadList is static, so it is read after the reset and the activity start rather than
        // taken from the fragment instance.
        popupList = (List<VideoModel>) Fixtures.getStatic(MainIndexFragment.class, "downloadList");
    }

    @After
    public void tearDown() {
        c.pause().stop().destroy();
    }

    private void tap(int id) {
        // The lookup is limited to the webview_default layout, where the home tiles live.
        view.findViewById(R.id.webview_default).findViewById(id).performClick();
    }

    private String loaded() {
        // The shadow records the last URL the fragment asked the WebView to load.
        return shadowOf(web).getLastLoadedUrl();
    }

    private int visibility(int id) {
        return view.findViewById(id).getVisibility();
    }

    private List<String> titles() {
        return popupList.stream().map(VideoModel::getTitle).collect(Collectors.toList());
    }

    private static boolean logged(String line) {
        // An event counts only if its message matches the whole line exactly.
        return ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals(line));
    }

    @Test
    public void homeTilesAndMoreMenu() throws Exception {
        // A tile loads its site into the browser and hides the home layout; the next two tiles are
        // then checked the same way.
        tap(R.id.fb_layout);
        assertEquals("https://www.facebook.com", loaded());
        assertEquals(View.GONE, visibility(R.id.webview_default));
        tap(R.id.ins_layout);
        assertEquals("https://www.instagram.com", loaded());
        tap(R.id.twitter_layout);
        assertEquals("https://mobile.twitter.com/", loaded());
        // This tile does not load a page: it starts GuideActivity and sets the Config flag
        // "safevsfsfd" to true.
        tap(R.id.live_leak_layout);
        assertEquals(GuideActivity.class.getName(),
                shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Config.get("safevsfsfd", false));

        // The more popup already exists before it is shown, so this one instance is checked while
        // showing and after it hides.
        PopupWindow more = (PopupWindow) field(home, "moreWindow");
        view.findViewById(R.id.more).performClick();
        assertTrue(more.isShowing());
        more.getContentView().findViewById(R.id.share).performClick();
        assertFalse(more.isShowing());
        Intent share = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(c.get().getString(R.string.share_tip), share.getStringExtra(Intent.EXTRA_TEXT));

        more.getContentView().findViewById(R.id.setting).performClick();
        Intent settings = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // Settings receives the URL loaded last, the third tile's, under "current_url".
        assertEquals("https://mobile.twitter.com/", settings.getStringExtra("current_url"));

        // Refresh reloads the WebView once, and back brings the home layout back while hiding the
        // browser.
        more.getContentView().findViewById(R.id.refresh).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        more.getContentView().findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.webview_default));
        assertEquals(View.GONE, visibility(R.id.webview_main));
    }

    @Test
    public void browsingFollowsUrlsRunsDomainJsAndGoesBack() throws Exception {
        // The script expected after the page finishes comes from remote config, so the test waits
        // until domainMap has been filled.
        Fixtures.waitFor("remote config", () -> !JsUtil.domainMap.isEmpty(), 10000);
        home.loadUrl(new KeyAction("https://m.facebook.com/watch", "search"));
        WebViewClient client = web.getWebViewClient();
        // The client's callbacks are called directly; onPageStarted alone is what puts the URL
        // into the address bar.
        client.onPageStarted(web, "https://m.facebook.com/watch/?v=7", null);
        TextView urlBar = view.findViewById(R.id.currentText);
        assertEquals("https://m.facebook.com/watch/?v=7", urlBar.getText().toString());
        client.onPageFinished(web, "https://m.facebook.com/watch/?v=7");
        // The page is on an m. subdomain, yet the script stored under "facebook.com" is the one
        // evaluated, so the lookup matches by domain and not by exact host.
        assertEquals(JsUtil.domainMap.get("facebook.com"), shadowOf(web).getLastEvaluatedJavascript());

        // The browser's refresh reloads once; the home button shows the tiles and hides both the
        // browser and the address bar.
        view.findViewById(R.id.refresh).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        view.findViewById(R.id.home).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.webview_default));
        assertEquals(View.GONE, visibility(R.id.webview_main));
        assertEquals(View.GONE, urlBar.getVisibility());

        // Back: through the web history, then home, then the exit popup.
        home.loadUrl(new KeyAction("https://www.instagram.com", "search"));
        // Two history entries let the WebView go back. The first back press calls goBack and stays
        // in the browser, the second returns home, and the third, from home, shows the activity's
        // exit popup.
        shadowOf(web).pushEntryToHistory("https://www.instagram.com");
        shadowOf(web).pushEntryToHistory("https://www.instagram.com/p/2");
        c.get().onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(View.VISIBLE, visibility(R.id.webview_main));
        c.get().onBackPressed();
        assertEquals(View.VISIBLE, visibility(R.id.webview_default));
        c.get().onBackPressed();
        assertTrue(((PopupWindow) field(c.get(), "popupWindow")).isShowing());
    }

    @Test
    public void foundVideosJoinThePopupListAndShakeTheButton() throws Exception {
        String base = Fixtures.videoServer();
        // getSource takes JSON with the video URL under "src"; getMp4 below takes the bare URL.
        new JsBridge().getSource("{\"src\":\"" + base + "/video/1000.mp4\"}");
        // shakeAnimator first exists after a video has been found, so its presence means the first
        // video has been handled.
        Fixtures.waitFor("first video", () -> field(home, "shakeAnimator") != null, 10000);
        // Its argument matches the popup list size after each find; in the later test it runs 1,
        // 2, 3, then 3 once the cap is reached.
        Fixtures.nextFind(1);
        // Each found video shakes the button again.
        AtomicInteger shakes = new AtomicInteger();
        ((ObjectAnimator) field(home, "shakeAnimator")).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                shakes.incrementAndGet();
            }
        });
        new JsBridge().getMp4(base + "/video/2000.mp4");
        Fixtures.waitFor("second video", () -> popupList.size() == 2, 10000);
        // The newest find comes first, and each title is the URL's last path segment.
        assertEquals(List.of("2000.mp4", "1000.mp4"), titles());
        assertEquals(base + "/video/2000.mp4", popupList.get(0).getUrl());
        // The main looper is drained so the adapter sees both videos before its count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((RecyclerView.Adapter<?>) field(home, "list_adapter")).getItemCount());
        ImageView button = view.findViewById(R.id.download_btn);
        // Once videos have been found, the download button shows the download_new drawable.
        assertEquals(R.drawable.download_new, shadowOf(button.getDrawable()).getCreatedFromResId());
        Fixtures.waitFor("second shake", () -> shakes.get() > 0, 10000);
    }

    /** Rules of MainIndexFragment.download: newest first, at most three, one entry per name. */
    @Test
    public void popupListKeepsThreeNewestWithoutRepeatedNames() throws Exception {
        String base = Fixtures.videoServer() + "/video/";
        // Four downloads go in with n = 11 to 14; the list keeps the three newest, so 11 is
        // dropped.
        for (int n = 11; n <= 14; n++) {
            home.download(base + n + ".mp4");
            Fixtures.nextFind(Math.min(n - 10, 3));
        }
        assertEquals(List.of("14.mp4", "13.mp4", "12.mp4"), titles());
        // This URL still yields the name 14.mp4, so it counts as a repeat; the first entry keeps
        // the URL without the query, which shows the old entry is kept and not replaced.
        home.download(base + "14.mp4?again=1");
        // A repeated 13.mp4 is ignored and not moved to the front.
        home.download(base + "13.mp4");
        assertEquals(List.of("14.mp4", "13.mp4", "12.mp4"), titles());
        assertEquals(base + "14.mp4", popupList.get(0).getUrl());
    }

    @Test
    public void downloadButtonWithNoVideoOpensHelpAndReportsTheUrl() throws Exception {
        PopupWindow help = (PopupWindow) field(home, "reportPopupWindow");
        View content = help.getContentView();
        // No video has been found yet, so the download button opens the help popup.
        view.findViewById(R.id.download_btn).performClick();
        assertTrue(help.isShowing());
        // On the home page there is no page to report.
        assertEquals(View.GONE, content.findViewById(R.id.report).getVisibility());
        content.findViewById(R.id.got).performClick();
        assertFalse(help.isShowing());

        // After a page has been loaded, the report action appears and fills its url field with
        // that page.
        home.loadUrl(new KeyAction("https://www.facebook.com/x/1", "search"));
        view.findViewById(R.id.download_btn).performClick();
        assertEquals(View.VISIBLE, content.findViewById(R.id.report).getVisibility());
        content.findViewById(R.id.report).performClick();
        assertEquals("https://www.facebook.com/x/1", ((TextView) content.findViewById(R.id.url)).getText().toString());
        content.findViewById(R.id.ok).performClick();
        assertFalse(help.isShowing());
        // OK closes the popup and logs a feed_back event that ends with the reported URL.
        assertTrue(logged("onEvent feed_back \u6ca1\u627e\u5230https://www.facebook.com/x/1"));
    }

    private View showRate() throws Exception {
        // showRatePopup is private, so it is invoked by reflection; the helper returns the popup's
        // content view.
        Method show = MainIndexFragment.class.getDeclaredMethod("showRatePopup");
        show.setAccessible(true);
        show.invoke(home);
        PopupWindow rate = (PopupWindow) field(home, "ratePopu");
        assertTrue(rate.isShowing());
        return rate.getContentView();
    }

    @Test
    public void ratePopupSendsHighStarsToMarketAndLowStarsToFeedback() throws Exception {
        View rate = showRate();
        // Four stars lead to the market page for the app's package, close the popup and set the
        // Config flag "fws" to false.
        rate.findViewById(R.id.star4).performClick();
        rate.findViewById(R.id.rate_btn).performClick();
        Intent market = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.facebook.video.downloader", market.getDataString());
        assertFalse(((PopupWindow) field(home, "ratePopu")).isShowing());
        assertFalse(Config.get("fws", true));

        rate = showRate();
        // Three stars show the feedback field and turn the button into Submit, without opening
        // anything.
        rate.findViewById(R.id.star3).performClick();
        rate.findViewById(R.id.rate_btn).performClick();
        assertEquals(View.VISIBLE, rate.findViewById(R.id.feed_et).getVisibility());
        assertEquals(c.get().getString(R.string.submit), ((TextView) rate.findViewById(R.id.rate_btn)).getText());
        assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
        // Submitting empty feedback keeps the popup open; once text is entered, submitting logs
        // the text, shows the thanks toast and closes the popup.
        rate.findViewById(R.id.rate_btn).performClick();
        assertTrue(((PopupWindow) field(home, "ratePopu")).isShowing());
        ((EditText) rate.findViewById(R.id.feed_et)).setText("too slow");
        rate.findViewById(R.id.rate_btn).performClick();
        assertTrue(logged("onEvent feed_back too slow"));
        assertEquals(c.get().getString(R.string.thanks), ShadowToast.getTextOfLatestToast());
        assertFalse(((PopupWindow) field(home, "ratePopu")).isShowing());

        rate = showRate();
        // Next closes the popup without starting any activity.
        rate.findViewById(R.id.next).performClick();
        assertFalse(((PopupWindow) field(home, "ratePopu")).isShowing());
        assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
    }
}
