/*
 * Checks how JsUtil loads remote config. A fetch fills the static domainMap, passSites, hotList
 * and ad and writes a cache file, and init restores that cache before it fetches. Only replies
 * with code 0 and at least one domain entry replace the state. These statics are shared with the
 * activity under test, so the first test clears them by hand between starts. config(...) builds
 * the JSON used both for the cache file and for the reply served through Fixtures.configData.
 */
package com.facebook.video.downloader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import com.facebook.video.downloader.Fixtures;
import com.facebook.video.downloader.MainActivity;
import com.facebook.video.downloader.R;
import com.facebook.video.downloader.WtvApplication;
import com.facebook.video.downloader.view.fragment.DownloadManagerFragment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class JsUtilTest {
    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
    }

    @After
    public void tearDown() {
        // The second test installs a trampoline io scheduler, and this reset keeps it from
        // carrying into later tests.
        RxJavaPlugins.reset();
    }

    /** Job 15: the start fetches and caches the config; the next start restores it first (its house ad shows). */
    @Test
    public void startFetchesCachesAndRestoresConfig() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // A non-null ad serves as the sign that the fetched config has been applied; the wait
        // gives up after 10 s.
        Fixtures.waitFor("config", () -> JsUtil.ad != null, 10000);
        assertTrue(JsUtil.domainMap.get("instagram.com").contains("java_obj.getSource"));
        assertEquals(3, JsUtil.domainMap.size());
        assertEquals(Arrays.asList("facebook.com", "instagram.com", "twitter.com"), JsUtil.passSites);
        assertEquals(Arrays.asList("funny cats", "football highlights", "cooking recipes"), JsUtil.hotList);
        assertTrue(cache().exists());
        first.pause().stop().destroy();

        // Once the statics are cleared and the server reply is set to code 1, which is not
        // applied, anything the second start shows must come from the cache the first start wrote.
        JsUtil.domainMap.clear();
        JsUtil.passSites.clear();
        JsUtil.hotList.clear();
        JsUtil.ad = null;
        Files.write(Fixtures.configData, config(1, "x.com", true).getBytes());
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        View page = Fixtures.page(second.get(), DownloadManagerFragment.class).requireView();
        View ad = page.findViewById(R.id.ad_layout);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Try our video player", ((TextView) page.findViewById(R.id.native_ad_title)).getText());
        // The house ad's call-to-action opens its url as an ACTION_VIEW intent.
        page.findViewById(R.id.native_ad_call_to_action).performClick();
        Intent open = shadowOf(second.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.org/", open.getDataString());
        page.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, ad.getVisibility());
        second.pause().stop().destroy();
    }

    /**
     * init restores the cache (empty hot queries dropped) and keeps it when the server is down; fetchJs applies
     * only code 0 with domain entries, and a reply without an ad keeps the old ad; an unreadable cache still fetches.
     */
    @Test
    public void initRestoresCacheAndFetchAppliesOnlyCodeZero() throws Exception {
        // The fetch then runs inside the call; its answer comes on the main looper.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Files.write does not create missing directories, so the config folder is made first.
        cache().getParentFile().mkdirs();
        Files.write(cache().toPath(), config(0, "a.com", true).getBytes());
        // With the server down, state present after init can only come from the cache; the finally
        // block brings it back even if init throws.
        Fixtures.configServerUp(false);
        try {
            JsUtil.init();
            Fixtures.idleFor(0);
        } finally {
            Fixtures.configServerUp(true);
        }
        // The cached hotQuery is ["", "hot-a.com"], and assertState expects only "hot-a.com", so
        // this also shows that the empty entry is dropped.
        assertState("a.com", "ad-a.com");

        // Two rejected replies follow: code 1, then code 0 whose data array the regex replaces
        // with []. After both, the state is still a.com.
        Files.write(Fixtures.configData, config(1, "b.com", true).getBytes());
        JsUtil.fetchJs();
        Fixtures.idleFor(0);
        Files.write(Fixtures.configData, config(0, "b.com", true).replaceFirst("\\[\\{.*?}]", "[]").getBytes());
        JsUtil.fetchJs();
        Fixtures.idleFor(0);
        assertState("a.com", "ad-a.com");

        // A reply with no ads part replaces the domains, sites and hot list with c.com, keeps
        // ad-a.com, and rewrites the cache.
        Files.write(Fixtures.configData, config(0, "c.com", false).getBytes());
        JsUtil.fetchJs();
        Fixtures.idleFor(0);
        assertState("c.com", "ad-a.com");
        assertTrue(new String(Files.readAllBytes(cache().toPath())).contains("js-c.com"));

        // A half-written cache is passed over and the fetch still runs.
        Files.write(cache().toPath(), config(0, "d.com", true).substring(0, 40).getBytes());
        // The cache now holds only the first 40 characters of a JSON text and cannot be parsed,
        // yet init still fetches and applies e.com.
        Files.write(Fixtures.configData, config(0, "e.com", true).getBytes());
        JsUtil.init();
        Fixtures.idleFor(0);
        assertState("e.com", "ad-e.com");
    }

    /**
     * Checks every part of the state for one site: exactly one domain mapped to "js-"+site, that
     * site alone in passSites, and only "hot-"+site in hotList.
     */
    private static void assertState(String site, String adTitle) {
        assertEquals(1, JsUtil.domainMap.size());
        assertEquals("js-" + site, JsUtil.domainMap.get(site));
        assertEquals(Collections.singletonList(site), JsUtil.passSites);
        assertEquals(Collections.singletonList("hot-" + site), JsUtil.hotList);
        assertEquals(adTitle, JsUtil.ad.getTitle());
    }

    private static File cache() {
        // The cache file lives at config/domain.config under the app's files directory.
        return new File(WtvApplication.getInstance().getFilesDir(), "config/domain.config");
    }

    private static String config(int code, String site, boolean ad) {
        return "{\"code\":" + code + ",\"data\":{\"data\":[{\"domain\":\"" + site + "\",\"js\":\"js-" + site
                + "\"}],\"sites\":[\"" + site + "\"],\"hotQuery\":[\"\",\"hot-" + site + "\"]"
                + (ad ? ",\"ads\":{\"title\":\"ad-" + site + "\",\"url\":\"http://" + site + "/\"}" : "") + "}}";
    }
}
