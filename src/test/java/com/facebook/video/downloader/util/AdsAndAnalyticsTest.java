/*
 * Drives real screens under Robolectric to check ad handling and analytics from end to end. A
 * found-video bus event must replace the download interstitial, and switching bottom tabs must log
 * a tab event and leave the finished list without its ad row. Opening the player twice must
 * request the play banner twice. AdUtils statics, which the test sets by reflection through
 * Fixtures, and ShadowLog entries grouped by tag are the state every check reads.
 */
package com.facebook.video.downloader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.InterstitialAd;
import com.facebook.video.downloader.Fixtures;
import com.facebook.video.downloader.MainActivity;
import com.facebook.video.downloader.PlayActivity;
import com.facebook.video.downloader.R;
import com.facebook.video.downloader.SearchActivity;
import com.facebook.video.downloader.model.VideoModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.hwangjr.rxbus.RxBus;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsAndAnalyticsTest {
    @Before
    public void setUp() throws Exception {
        // Runs before the test so it starts from whatever state Fixtures.reset sets up.
        Fixtures.reset();
    }

    /**
     * Job 17: every screen that asks for an ad runs with "no fill" (the finished list drops its ad row); a found
     * video's "LOAD_INTERS" loads a new download interstitial; LogUtils events reach the analytics log.
     */
    @Test
    public void screensRunWithNoFillAdsAndLogEvents() throws Exception {
        // setup() carries the activity through create, start and resume, so it is running when the
        // bus post below arrives.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The flag is cleared before posting, and the current interstitial is kept so the wait can
        // detect a replacement by identity.
        Fixtures.setStatic(AdUtils.class, "hasDownload_interstitial", false);
        InterstitialAd before = AdUtils.download_interstitial;
        RxBus.get().post("download", Fixtures.videoServer() + "/video/1000.mp4");
        // The != compares references, so only a newly created interstitial ends the wait; the
        // polling gives up after 5000 ms.
        Fixtures.waitFor("download interstitial", () -> AdUtils.download_interstitial != before, 5000);

        BottomNavigationView navigation = main.get().findViewById(R.id.navigation);
        // The switch to the third tab is what emits the "click_tab Finished" event checked below,
        // and that page holds the finished list.
        navigation.setSelectedItemId(R.id.navigation_dashboard);
        navigation.setSelectedItemId(R.id.navigation_notifications);
        RecyclerView finished = main.get().findViewById(R.id.download_recycler);
        // No videos are stored at this point, so a count of 0 means the only row was the ad row
        // and the no-fill answer removed it.
        Fixtures.waitFor("ad row dropped", () -> finished.getAdapter().getItemCount() == 0, 5000);
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream()
                .anyMatch(l -> l.msg.equals("onEvent click_tab Finished")));
        // The main activity is destroyed before the next screen is built, so only one activity is
        // alive at a time.
        main.pause().stop().destroy();

        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        // Idling for 200 ms lets the search screen's ad request and its no-fill callback run
        // before teardown.
        Fixtures.idleFor(200);
        search.pause().stop().destroy();

        // A real file is needed for the player to open; the path keeps a trailing separator, as
        // DownloadManagerFragmentTest stores it.
        File dir = new File(Environment.getExternalStorageDirectory(), "wtv_download");
        dir.mkdirs();
        Files.write(new File(dir, "clip.mp4").toPath(), Fixtures.videoBytes(100));
        VideoModel video = new VideoModel();
        video.setTitle("clip.mp4");
        video.setFilePath(dir + "/");
        // Type 3 is the type DownloadManagerFragmentTest stores for finished videos.
        video.setType(3);
        ArrayList<VideoModel> list = new ArrayList<>();
        list.add(video);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class)
                .putExtra("extra_dsdfsf", list).putExtra("extra_dssff", 0);
        // The play banner is asked for again on the next screen after a "no fill".
        Fixtures.setStatic(AdUtils.class, "hasLoadAdPlay", false);
        // The same intent launches two player screens, with the flag cleared once before the loop.
        for (int i = 0; i < 2; i++) {
            ActivityController<PlayActivity> play = Robolectric.buildActivity(PlayActivity.class, intent).setup();
            Fixtures.idleFor(200);
            play.pause().stop().destroy();
        }
        // Exactly two "onError: <play banner id>," lines under tag AdUtils means each of the two
        // screens made its own request.
        assertEquals(2, ShadowLog.getLogsForTag("AdUtils").stream()
                .filter(l -> l.msg.startsWith("onError: " + AdUtils.PLAY_BANNAER + ",")).count());
    }
}
