/*
 * Checks the download manager's progress and finished lists, which are built from VideoModel rows
 * written straight into the GreenDao table before MainActivity starts. Types 1 and 2 go to the
 * progress list and type 3 to the finished list, both ordered by id. A finished list also carries
 * ad rows, which disappear when the ad answers no fill. The private loadVideos is called by
 * reflection to pin where those ad rows are placed. A finished row's share, play and delete
 * actions are run against a real file in the download folder. Every test starts the activity
 * through start(), which records the controller that tearDown destroys.
 */
package com.facebook.video.downloader.view.fragment;

import static com.facebook.video.downloader.Fixtures.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.video.downloader.Fixtures;
import com.facebook.video.downloader.MainActivity;
import com.facebook.video.downloader.PlayActivity;
import com.facebook.video.downloader.R;
import com.facebook.video.downloader.model.GreenDaoManager;
import com.facebook.video.downloader.model.VideoModel;
import com.facebook.video.downloader.model.VideoModelDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 10 (and the restart part of job 8): the progress and finished pages built from the DB. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerFragmentTest {
    /**
     * The absolute download folder with a trailing slash; store() writes it as every row's
     * filePath, and the delete test puts its file here so the row and the file match.
     */
    private final String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wtv_download/";
    private VideoModelDao dao;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        // The DAO is fetched after the reset, so rows go into the database the activity will read.
        dao = GreenDaoManager.getInstance().getmDaoSession().getVideoModelDao();
    }

    @After
    public void tearDown() {
        // Every test calls start(), so controller is always set by the time this runs.
        controller.pause().stop().destroy();
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * insertOrReplace means storing an id that already exists overwrites that row instead of
     * failing.
     */
    private void store(long id, int type, String title, long size) {
        VideoModel video = new VideoModel();
        video.setId(id);
        video.setType(type);
        video.setTitle(title);
        video.setSize(size);
        video.setFilePath(folder);
        dao.insertOrReplace(video);
    }

    /**
     * Reads the title view of each bound row; findViewHolderForAdapterPosition returns null for
     * rows not laid out, so this only works for short lists that fit on screen.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title);
            titles.add(title.getText().toString());
        }
        return titles;
    }

    @Test
    public void restartShowsUnfinishedAndFinishedRowsInIdOrder() throws Exception {
        // Rows are inserted in falling id order, so the expected orders (p before b, a before c)
        // show the lists sort by id and not by insertion.
        store(30, 3, "c.mp4", 1);
        store(20, 1, "b.mp4", 1);
        store(10, 3, "a.mp4", 1);
        store(5, 2, "p.mp4", 1);
        MainActivity activity = start();
        RecyclerView progress = activity.findViewById(R.id.recycler_view);
        RecyclerView finished = activity.findViewById(R.id.download_recycler);
        assertEquals(List.of("p.mp4", "b.mp4"), titles(progress));
        // The ad row placed after the first video goes when its ad answers "no fill".
        waitFor("ad row removed", () -> finished.getAdapter().getItemCount() == 2, 5000);
        // Ids 10 and 30 are the type-3 rows; ids 5 and 20, of types 2 and 1, went to the progress
        // list.
        assertEquals(List.of("a.mp4", "c.mp4"), titles(finished));
    }

    @Test
    public void adRowsAmongLoadedVideos() throws Exception {
        for (int i = 1; i <= 9; i++) {
            store(i, 3, i + ".mp4", 1);
        }
        DownloadManagerFragment page = Fixtures.page(start(), DownloadManagerFragment.class);
        List<VideoModel> videos = Fixtures.field(page, "videos");
        // The fragment's own list is emptied first, so afterwards it holds only what this one
        // loadVideos call added.
        videos.clear();
        Method load = DownloadManagerFragment.class.getDeclaredMethod("loadVideos");
        load.setAccessible(true);
        load.invoke(page);
        int[] types = videos.stream().mapToInt(VideoModel::getType).toArray();
        // Thirteen entries, nine videos and four ad rows: a 51 after the 1st video, a 52 after the
        // 3rd, a 53 after the 6th and another 53 after the 9th.
        assertArrayEquals(new int[]{3, 51, 3, 3, 52, 3, 3, 3, 53, 3, 3, 3, 53}, types);
        // Ids 1, 2 and 3 sit at indexes 0, 2 and 3, so the ad row at index 1 is placed between
        // videos and takes no video's place.
        assertEquals(List.of(1L, 2L, 3L), List.of(videos.get(0).getId(), videos.get(2).getId(), videos.get(3).getId()));
    }

    @Test
    public void finishedRowShowsSharesPlaysAndDeletes() throws Exception {
        // The storage permission is granted before the activity starts, so it is already held when
        // the row actions run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(folder, "clip.mp4");
        file.getParentFile().mkdirs();
        // The size is 1,500,000 bytes, and 1500000 / 1048576 ≈ 1.43, which is where the expected
        // "1.43MB" text comes from.
        Files.write(file.toPath(), Fixtures.videoBytes(1500000));
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        store(7, 3, "clip.mp4", 1500000);
        MainActivity activity = start();
        RecyclerView finished = activity.findViewById(R.id.download_recycler);
        // One video plus one ad row was shown, so a count of 1 means the ad row has been removed.
        waitFor("ad row removed", () -> finished.getAdapter().getItemCount() == 1, 5000);
        View row = finished.findViewHolderForAdapterPosition(0).itemView;
        TextView duration = row.findViewById(R.id.duration);
        waitFor("duration", () -> "1m 5s".equals(duration.getText().toString()), 5000);
        assertEquals("clip.mp4", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("1.43MB", ((TextView) row.findViewById(R.id.video_size)).getText().toString());
        // No frame can be had from the file: the lookup ends with the placeholder, cropped.
        ImageView cover = row.findViewById(R.id.cover);
        // The scale type is set only when the cover lookup ends, so waiting for it waits for the
        // lookup.
        waitFor("cover looked up", () -> cover.getScaleType() == ImageView.ScaleType.CENTER_CROP, 5000);
        assertNotNull(cover.getDrawable());

        // Share must hand out a content URI whose bytes match the file and must carry the
        // read-grant flag, so the receiving app can open it.
        row.findViewById(R.id.share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertArrayEquals(Files.readAllBytes(file.toPath()),
                activity.getContentResolver().openInputStream(stream).readAllBytes());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The play intent carries a one-item list and start index 0, the same extras
        // AdsAndAnalyticsTest builds by hand.
        row.findViewById(R.id.title_line).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(0, play.getIntExtra("extra_dssff", -1));
        assertEquals("clip.mp4", ((List<VideoModel>) play.getSerializableExtra("extra_dsdfsf")).get(0).getTitle());

        // Delete tapped twice and both dialogs answered Yes: the second finds the row gone.
        row.findViewById(R.id.delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A second dialog is opened before the first is answered, so confirming it finds the row
        // already deleted; the list, the table and the file must still all end up empty or
        // removed.
        row.findViewById(R.id.delete).performClick();
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fixtures.idleFor(0);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fixtures.idleFor(0);
        assertEquals(0, finished.getAdapter().getItemCount());
        assertTrue(dao.queryBuilder().list().isEmpty());
        assertFalse(file.exists());
    }
}
