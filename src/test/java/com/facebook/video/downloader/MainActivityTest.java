/*
 * Drives MainActivity under Robolectric through launch, tab switching, back handling and incoming
 * share or view intents, and checks that TextActivit's animation starts. Each test starts the
 * activity with start, which runs the whole create-to-visible sequence and then drains the main
 * looper so that posted work has run before any assertion. The home page is found through home.
 * loaded reads the last URL that the home page's main web view was asked to load, so a null result
 * means nothing was loaded. SearchActivityTest reuses start and home to reach the same home page.
 */
package com.facebook.video.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.instagram.nativead.progress.NativeAdProgressFragment;
import com.facebook.video.downloader.util.config.Config;
import com.facebook.video.downloader.view.fragment.DownloadManagerFragment;
import com.facebook.video.downloader.view.fragment.MainIndexFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.hwangjr.rxbus.RxBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
    }

    public static MainIndexFragment home(MainActivity activity) {
        // Finds the page by its class among the activity's pages rather than by its pager
        // position.
        return Fixtures.page(activity, MainIndexFragment.class);
    }

    public static ActivityController<MainActivity> start(Intent intent) {
        // setup runs create, start, postCreate, resume and visible in that order. Idling the main
        // looper afterwards lets work the activity posted during those steps finish before the
        // caller asserts.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    static Intent send(String text) {
        // Builds a plain-text share; the MIME type is set because shareRules shows that a share
        // without one is ignored.
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    private static String loaded(MainActivity activity) {
        // Robolectric records the URL passed to the web view; it stays null while the page's main
        // web view has never been asked to load anything.
        return shadowOf((WebView) home(activity).requireView().findViewById(R.id.webview_main)).getLastLoadedUrl();
    }

    @Test
    public void launchShowsThreePagesGuideAndAsksForShortcutOnce() throws Exception {
        ActivityController<MainActivity> c = start(new Intent(Intent.ACTION_MAIN));
        MainActivity activity = c.get();
        ViewPager pager = activity.findViewById(R.id.mViewPager);
        // The pager holds exactly three pages, and the fragment manager must hold one fragment of
        // each of the three kinds.
        assertEquals(3, pager.getAdapter().getCount());
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        assertTrue(pages.stream().anyMatch(f -> f instanceof MainIndexFragment));
        assertTrue(pages.stream().anyMatch(f -> f instanceof NativeAdProgressFragment));
        assertTrue(pages.stream().anyMatch(f -> f instanceof DownloadManagerFragment));
        // The guide popup is read from the home page's private field and must already be showing
        // on the first launch.
        assertTrue(((PopupWindow) Fixtures.field(home(activity), "guidePopuwindow")).isShowing());
        // Made again from its saved state, home shows the guide in the activity's window.
        c.recreate();
        // Lets the recreated activity's posted work run so the guide is shown before it is
        // checked.
        Fixtures.idleFor(0);
        PopupWindow guide = Fixtures.field(home(c.get()), "guidePopuwindow");
        assertTrue(guide.isShowing());
        // A non-null window token proves the popup was attached to the recreated activity's
        // window.
        assertNotNull(((WindowManager.LayoutParams) guide.getContentView().getRootView().getLayoutParams()).token);

        ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        // The first launch pins exactly one shortcut, whose id is the app's name. It also clears
        // the config flag read here with a default of true, and leaves log output under the
        // ShortCutReceiver tag.
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        assertEquals(activity.getString(R.string.app_name), shortcuts.getPinnedShortcuts().get(0).getId());
        assertFalse(Config.get("sfasfwvsdfsd", true));
        assertFalse(ShadowLog.getLogsForTag("ShortCutReceiver").isEmpty());
        c.pause().stop().destroy();

        // The second launch asks no more.
        ActivityController<MainActivity> again = start(new Intent(Intent.ACTION_MAIN));
        // Still one pinned shortcut, so the second launch did not pin another.
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        again.pause().stop().destroy();
    }

    @Test
    public void tabsSwitchPagesBackReturnsHomeAndExitPopupFinishes() throws Exception {
        ActivityController<MainActivity> c = start(new Intent(Intent.ACTION_MAIN));
        MainActivity activity = c.get();
        ViewPager pager = activity.findViewById(R.id.mViewPager);
        BottomNavigationView nav = activity.findViewById(R.id.navigation);

        // Selecting a tab moves the pager to the matching position: dashboard is 1, notifications
        // 2 and home 0.
        nav.setSelectedItemId(R.id.navigation_dashboard);
        assertEquals(1, pager.getCurrentItem());
        // Leaving home changes the status bar colour, and back from another tab returns to page 0
        // instead of leaving.
        assertEquals(Color.parseColor("#345398"), activity.getWindow().getStatusBarColor());
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());

        nav.setSelectedItemId(R.id.navigation_notifications);
        assertEquals(2, pager.getCurrentItem());
        nav.setSelectedItemId(R.id.navigation_home);
        assertEquals(0, pager.getCurrentItem());
        // -1 is the int form of opaque white (0xFFFFFFFF), so returning home restores a white
        // status bar.
        assertEquals(-1, activity.getWindow().getStatusBarColor());

        // A SHOW_LAST event on the bus opens the last page and also moves the bottom navigation's
        // selection there; the idle lets this happen before the checks.
        RxBus.get().post("SHOW_LAST", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.id.navigation_notifications, nav.getSelectedItemId());
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());

        // Home page with no web page open: back shows the exit popup; its exit finishes.
        PopupWindow exitPopup = (PopupWindow) Fixtures.field(activity, "popupWindow");
        // With page 0 showing and no web page open, back only shows the exit popup and the
        // activity stays.
        activity.onBackPressed();
        assertTrue(exitPopup.isShowing());
        assertFalse(activity.isFinishing());
        // Tapping exit both dismisses the popup and finishes the activity.
        exitPopup.getContentView().findViewById(R.id.exit).performClick();
        assertFalse(exitPopup.isShowing());
        assertTrue(activity.isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void sharedTextAndViewIntentsLoadOnHome() throws Exception {
        // Only the part of the shared text from the link on is loaded: "see " is dropped and the
        // trailing " now" is kept.
        ActivityController<MainActivity> c = start(send("see http://host/a.mp4 now"));
        MainActivity activity = c.get();
        assertEquals("http://host/a.mp4 now", loaded(activity));
        // The home page's address text shows the same string that was loaded.
        assertEquals("http://host/a.mp4 now",
                ((TextView) home(activity).requireView().findViewById(R.id.currentText)).getText().toString());

        c.newIntent(send("cats"));
        // Each new intent is followed by a pause, a resume and a looper idle before the URL is
        // read.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Text without a link becomes a video search for the words.
        assertEquals("https://www.google.com/search?tbm=vid&q=cats", loaded(activity));

        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/p/x1")));
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // A view intent's data URI is loaded as it stands.
        assertEquals("https://www.instagram.com/p/x1", loaded(activity));
        c.pause().stop().destroy();
    }

    /** Rules of MainActivity.handleIntent: what is kept of a share, and what is ignored. */
    @Test
    public void shareRules() throws Exception {
        ActivityController<MainActivity> c = start(new Intent(Intent.ACTION_MAIN));
        MainActivity activity = c.get();
        // None of these may load anything: a view intent with no data, a share whose type is not
        // plain text, an empty text share and a share with no type.
        Intent[] ignored = {
                new Intent(Intent.ACTION_VIEW),
                new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_TEXT, "http://x/1"),
                send(""),
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "http://x/2"),
        };
        for (Intent intent : ignored) {
            c.newIntent(intent);
            c.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            // The intent's string is the assertion message, so a failure names the case. loaded
            // stays null because no case has loaded a page yet.
            assertEquals(intent.toString(), null, loaded(activity));
        }
        // A share arriving while another tab shows brings back the home page.
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_dashboard);
        // With two links, the text from the first one on is loaded, and the second link stays
        // inside it.
        c.newIntent(send("a http://y/3 b http://z"));
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The share switched the pager back to home even though the dashboard tab was selected.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.mViewPager)).getCurrentItem());
        assertEquals("http://y/3 b http://z", loaded(activity));
        c.pause().stop().destroy();
    }

    @Test
    public void textActivityStartsItsAnimation() throws Exception {
        // Built step by step rather than with setup, so that the decor view can be hidden and a
        // listener added before resume.
        ActivityController<TextActivit> c = Robolectric.buildActivity(TextActivit.class).create().start();
        // A device hides the decor view until the window is added and shows it on resume; the animation view
        // plays when it is shown. Robolectric leaves out the hiding.
        c.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
        // Set from the animation listener and polled below.
        AtomicBoolean started = new AtomicBoolean();
        ((LottieAnimationView) c.get().findViewById(R.id.animate)).addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                started.set(true);
            }
        });
        // The rest of the lifecycle runs only now, after the listener is in place, so a start on
        // show cannot be missed.
        c.postCreate(null).resume().visible();
        // Waits for the listener's flag, with 10000 as the limit passed to Fixtures.waitFor.
        Fixtures.waitFor("the animation to start", started::get, 10000);
        c.pause().stop().destroy();
    }
}
