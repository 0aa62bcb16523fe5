/*
 * Starts PlayActivity with lists of VideoModel rows and checks which file its player is given and
 * how it handles bad start intents. video builds a row whose file path is a shared download folder
 * and, when asked, creates an empty file there, so a row can point at a file that exists or at one
 * that does not. play puts the list and the start index into the intent extras. uri computes the
 * content URI that the player is expected to hold for a title. The tests compare the player's URL
 * with that URI after each next or previous tap, and they count toasts after bad starts.
 */
package com.facebook.video.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.facebook.video.downloader.model.VideoModel;
import com.facebook.video.downloader.view.SampleCoverVideo;
import com.hwangjr.rxbus.RxBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** Job 11: PlayActivity plays the chosen file and steps over ad rows and missing files. */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    /**
     * Rows and files share this folder; the path ends in a slash, and each file's name is the
     * row's title.
     */
    private final String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wtv_download/";

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
    }

    private VideoModel video(int type, String title, boolean onDisk) throws Exception {
        VideoModel video = new VideoModel();
        video.setType(type);
        video.setTitle(title);
        video.setFilePath(folder);
        // Only on-disk rows get a file, and the folders are created first so that createNewFile
        // does not fail.
        if (onDisk) {
            new File(folder).mkdirs();
            new File(folder, title).createNewFile();
        }
        return video;
    }

    private ActivityController<PlayActivity> play(ArrayList<VideoModel> list, int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class);
        // A null list leaves both extras out, which is one of the bad starts checked below.
        if (list != null) {
            intent.putExtra("extra_dsdfsf", list);
            intent.putExtra("extra_dssff", index);
        }
        return Robolectric.buildActivity(PlayActivity.class, intent).setup();
    }

    private String uri(PlayActivity activity, String title) {
        // The expected URL is a FileProvider content URI under this authority, not a raw file
        // path.
        return FileProvider.getUriForFile(activity, "com.facebook.video.downloader.fileprovider",
                new File(folder, title)).toString();
    }

    @Test
    public void playsChosenFileAndSkipsAdsAndMissingFiles() throws Exception {
        ArrayList<VideoModel> list = new ArrayList<>();
        // Row order: a playable file, a type-51 row whose file exists, a type-3 row with no file,
        // then another playable file.
        list.add(video(3, "one.mp4", true));
        list.add(video(51, "ad.mp4", true));
        list.add(video(3, "gone.mp4", false));
        list.add(video(3, "two.mp4", true));
        ActivityController<PlayActivity> controller = play(list, 0);
        PlayActivity activity = controller.get();
        SampleCoverVideo player = activity.findViewById(R.id.player);
        assertFalse(activity.isFinishing());
        // Index 0 plays one.mp4, and the activity stays open.
        assertEquals(uri(activity, "one.mp4"), player.getUrl());

        player.findViewById(R.id.next).performClick();
        // next goes from index 0 to index 3, stepping over the type-51 row even though its file
        // exists, and over the missing file.
        assertEquals(uri(activity, "two.mp4"), player.getUrl());
        player.findViewById(R.id.next).performClick();
        // A second next at the last playable row keeps two.mp4.
        assertEquals(uri(activity, "two.mp4"), player.getUrl());
        player.findViewById(R.id.previous).performClick();
        // previous steps back over the same two rows to one.mp4.
        assertEquals(uri(activity, "one.mp4"), player.getUrl());
        Fixtures.idleFor(0);
        // After idling, the latest toast is file_not_exist, for the missing file that was stepped
        // over.
        assertEquals(activity.getString(R.string.file_not_exist), ShadowToast.getTextOfLatestToast());

        // A refreshed banner takes the place of the one shown.
        RxBus.get().post("REFRESH_AD", "YOUR_PLAY_BANNER_PLACEMENT_ID");
        RxBus.get().post("REFRESH_AD", "YOUR_PLAY_BANNER_PLACEMENT_ID");
        Fixtures.idleFor(0);
        // After two refreshes the container holds one child, so the second banner replaced the
        // first.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.native_ad_container)).getChildCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void badIntentsShowErrorAndFinish() throws Exception {
        ArrayList<VideoModel> one = new ArrayList<>();
        one.add(video(3, "one.mp4", true));
        // Three bad starts: no extras at all, an empty list, and index 1 in a one-row list, which
        // is one past its end.
        ActivityController<?>[] runs = {play(null, 0), play(new ArrayList<>(), 0), play(one, 1)};
        for (ActivityController<?> controller : runs) {
            // Each bad start finishes the activity during setup.
            assertTrue(controller.get().isFinishing());
            controller.pause().stop().destroy();
        }
        Fixtures.idleFor(0);
        // One error toast per bad start, three in all.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_toast),
                ShadowToast.getTextOfLatestToast());
    }
}
