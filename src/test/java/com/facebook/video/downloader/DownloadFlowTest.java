/*
 * Drives MainActivity through real downloads against the local video server from Fixtures. Videos
 * are posted as found on the "download" bus topic and tapped in the popup. Each outcome is then
 * checked on the progress list, in the VideoModel table, on disk under wtv_download and on the
 * finished list. Every test starts from Fixtures.reset() and a freshly set-up activity, and reads
 * the fragment's static downloadList and private popup fields directly. Transfers run on other
 * threads, so each check waits with waitFor or idleFor, which keep pumping the main looper.
 */
package com.facebook.video.downloader;

import static com.facebook.video.downloader.Fixtures.field;
import static com.facebook.video.downloader.Fixtures.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.facebook.video.downloader.model.GreenDaoManager;
import com.facebook.video.downloader.model.VideoModel;
import com.facebook.video.downloader.model.VideoModelDao;
import com.facebook.video.downloader.view.fragment.MainIndexFragment;
import com.hwangjr.rxbus.RxBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.List;

/** Jobs 8 and 9: found videos -> popup -> progress page -> file on disk -> finished page. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFlowTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MainIndexFragment home;
    /**
     * The fragment's static list of found videos; tests read its size and its entries.
     */
    private List<?> found;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so the app sees the storage write permission as
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Read once and kept, because reset() clears this same list object rather than replacing
        // it.
        found = (List<?>) Fixtures.getStatic(MainIndexFragment.class, "downloadList");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        home = Fixtures.page(activity, MainIndexFragment.class);
    }

    @After
    public void tearDown() {
        // offScreenRowsFinishAndFail replaces controller, so this destroys whichever activity the
        // test ended with.
        controller.pause().stop().destroy();
    }

    @Test
    public void tappedVideoIsDownloadedAndMovesToFinishedPage() throws Exception {
        String base = Fixtures.videoServer();
        // Each size is in the path: the server sends exactly that many bytes.
        findTwo(base + "/video/300000.mp4", base + "/video/200000.mp4");
        tap("300000.mp4");
        // The tapped video leaves the found list, and the untapped one stays.
        assertEquals(1, found.size());

        RecyclerView progress = activity.findViewById(R.id.recycler_view);
        assertEquals(1, progress.getAdapter().getItemCount());
        VideoModelDao dao = GreenDaoManager.getInstance().getmDaoSession().getVideoModelDao();
        List<VideoModel> stored = dao.queryBuilder().list();
        assertEquals(1, stored.size());
        assertEquals("300000.mp4", stored.get(0).getTitle());

        View row = waitForProgress(progress, 0);
        // 300000 / 1048576 ≈ 0.286, shown with two decimals as 0.29MB.
        assertEquals("0.29MB", ((TextView) row.findViewById(R.id.video_size)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.current)).getText().toString().endsWith("MB/"));

        // The finish popup lives in a private field; waiting until it exists gives a handle on it,
        // so it can be checked as showing later.
        waitFor("finish popup built", () -> field(home, "finishPopuwindow") != null, 20000);
        PopupWindow finish = field(home, "finishPopuwindow");
        waitFor("progress page emptied", () -> progress.getAdapter().getItemCount() == 0, 20000);
        assertArrayEquals(Fixtures.videoBytes(300000), Files.readAllBytes(file("300000.mp4").toPath()));
        // Once completed, the stored row has type 3, the same value offScreenRowsFinishAndFail
        // expects of a finished video.
        assertEquals(3, dao.queryBuilder().list().get(0).getType());
        RecyclerView finished = activity.findViewById(R.id.download_recycler);
        waitFor("finished row", () -> finished.getAdapter().getItemCount() == 1, 5000);

        assertTrue(finish.isShowing());
        finish.getContentView().findViewById(R.id.watch).performClick();
        // idleFor(0) still runs the looper once, so the work posted by the click is done before
        // the pager is read.
        Fixtures.idleFor(0);
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.mViewPager)).getCurrentItem());
        assertTrue(((PopupWindow) field(home, "ratePopu")).isShowing());
    }

    @Test
    public void pauseResumeAndDelete() throws Exception {
        String base = Fixtures.videoServer();
        // The 5000000-byte file at 8 KB per 20 ms needs about 611 × 20 ms ≈ 12 s, so it is still
        // running when it is deleted below.
        findTwo(base + "/video/600000.mp4", base + "/video/5000000.mp4");
        tap("600000.mp4");
        tap("5000000.mp4");
        RecyclerView progress = activity.findViewById(R.id.recycler_view);
        View a = waitForProgress(progress, 0);

        // The action button keeps the row's state as a tag under its own id; this click pauses the
        // first download.
        a.findViewById(R.id.action).performClick();
        assertEquals("pause", a.findViewById(R.id.action).getTag(R.id.action));
        // 300 ms lets the stopped transfer settle; an unchanged length after 400 ms more shows
        // nothing is written while paused.
        Fixtures.idleFor(300);
        long paused = file("600000.mp4").length();
        Fixtures.idleFor(400);
        assertEquals(paused, file("600000.mp4").length());
        assertTrue(paused < 600000);
        NumberFormat mb = NumberFormat.getInstance();
        mb.setMaximumFractionDigits(2);
        // The label is bytes / 1048576 in the default locale with up to two decimals; for example
        // 245760 bytes gives 0.23MB/.
        assertEquals(mb.format(paused / 1048576.0) + "MB/", ((TextView) a.findViewById(R.id.current)).getText().toString());
        View b = waitForProgress(progress, 1);

        // Close on the second row removes its partial file and its stored row, while the paused
        // first row stays.
        b.findViewById(R.id.close).performClick();
        Fixtures.idleFor(300);
        assertFalse(file("5000000.mp4").exists());
        assertEquals(1, progress.getAdapter().getItemCount());
        List<VideoModel> stored = GreenDaoManager.getInstance().getmDaoSession().getVideoModelDao().queryBuilder().list();
        assertEquals(1, stored.size());
        assertEquals("600000.mp4", stored.get(0).getTitle());

        // A second click resumes; the /video/ path answers a Range request with 206, so the file
        // must end up whole and match byte for byte.
        a.findViewById(R.id.action).performClick();
        assertEquals("start", a.findViewById(R.id.action).getTag(R.id.action));
        waitFor("resumed download finished", () -> progress.getAdapter().getItemCount() == 0, 20000);
        assertArrayEquals(Fixtures.videoBytes(600000), Files.readAllBytes(file("600000.mp4").toPath()));
        // The deleted download must not come back after the other one finishes.
        assertFalse(file("5000000.mp4").exists());
    }

    /** A resume that the server answers from byte 0 counts from 0 again: the finish waits for the whole file. */
    @Test
    public void resumeStartedOverFinishesWithWholeFile() throws Exception {
        // /whole/ ignores Range and always sends the full body with 200.
        RxBus.get().post("download", Fixtures.videoServer() + "/whole/1000000.mp4");
        waitFor("found video", () -> found.size() == 1, 5000);
        tap("1000000.mp4");
        RecyclerView progress = activity.findViewById(R.id.recycler_view);
        View row = waitForProgress(progress, 0);
        // Half a second lets part of the file arrive before the pause, so the resume starts from a
        // non-zero offset.
        Fixtures.idleFor(500);
        row.findViewById(R.id.action).performClick();
        Fixtures.idleFor(300);
        row.findViewById(R.id.action).performClick();
        waitFor("download finished", () -> progress.getAdapter().getItemCount() == 0, 20000);
        assertArrayEquals(Fixtures.videoBytes(1000000), Files.readAllBytes(file("1000000.mp4").toPath()));
    }

    /** Rows below the visible part of the progress page still finish, and still fail with the toast. */
    @Test
    public void offScreenRowsFinishAndFail() throws Exception {
        // The paused rows must be in the table before an activity reads it, so the activity from
        // setUp is destroyed and a new one is built afterwards.
        controller.pause().stop().destroy();
        VideoModelDao dao = GreenDaoManager.getInstance().getmDaoSession().getVideoModelDao();
        // Twelve seeded paused rows plus the two new downloads give the progress list 14 rows.
        for (int i = 1; i <= 12; i++) {
            VideoModel paused = new VideoModel();
            paused.setId(i);
            paused.setType(2);
            paused.setTitle("paused" + i + ".mp4");
            dao.insertOrReplace(paused);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        home = Fixtures.page(activity, MainIndexFragment.class);
        String base = Fixtures.videoServer();
        findTwo(base + "/nothing/gone.mp4", base + "/video/100000.mp4");
        // found keeps the newest first: the second post, 100000.mp4, is at index 0, and gone.mp4
        // is at index 1.
        VideoModel good = (VideoModel) found.get(0);
        VideoModel bad = (VideoModel) found.get(1);
        tap("gone.mp4");
        tap("100000.mp4");
        RecyclerView progress = activity.findViewById(R.id.recycler_view);
        // Position 13 has no view holder, so at least that row is off screen while the downloads
        // run.
        assertNull(progress.findViewHolderForAdapterPosition(13));
        // 14 rows minus the finished one leaves 13; the failed row stays.
        waitFor("finished row left", () -> progress.getAdapter().getItemCount() == 13, 10000);
        assertEquals(3, good.getType());
        waitFor("failure shown", () -> ShadowToast.showedToast(activity.getString(R.string.down_fail)), 10000);
        // A failed download is left at type 2, the same type the seeded paused rows have.
        assertEquals(2, bad.getType());
    }

    @Test
    public void failingUrlsShowAlertAndToast() throws Exception {
        // Binding port 0 and closing the socket at once yields a local port with nothing
        // listening, so connections to that url are refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // Goes through the JavaScript bridge the way a page script would, passing a JSON object
        // whose src is the url.
        new JsBridge().getSource("{\"src\":\"" + Fixtures.videoServer() + "/nothing/gone.mp4\"}");
        Fixtures.nextFind(1);
        RxBus.get().post("download", "http://127.0.0.1:" + closedPort + "/video/1000.mp4");
        waitFor("two found videos", () -> found.size() == 2, 5000);
        tap("gone.mp4");
        tap("1000.mp4");
        RecyclerView progress = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < 2; i++) {
            int pos = i;
            // Both rows must reach the error tag: one gets a 404 and the other a refused
            // connection.
            waitFor("alert on row " + i, () -> {
                RecyclerView.ViewHolder h = progress.findViewHolderForAdapterPosition(pos);
                return h != null && "error".equals(h.itemView.findViewById(R.id.action).getTag(R.id.action));
            }, 10000);
        }
        View row = progress.findViewHolderForAdapterPosition(0).itemView;
        // A failure before any bytes arrive leaves the row at 0MB/ with a progress of 0.
        assertEquals("0MB/", ((TextView) row.findViewById(R.id.current)).getText().toString());
        assertEquals(0, ((NumberProgressBar) row.findViewById(R.id.progress)).getProgress());
        assertEquals(activity.getString(R.string.down_fail), ShadowToast.getTextOfLatestToast());
    }

    /** Posts two found videos, the second once the first has its own id. */
    private void findTwo(String first, String second) throws Exception {
        RxBus.get().post("download", first);
        Fixtures.nextFind(1);
        RxBus.get().post("download", second);
        // The wait also lets the second find finish before the caller taps.
        waitFor("two found videos", () -> found.size() == 2, 5000);
    }

    /** Opens the download popup and taps the found video with that title. */
    private void tap(String title) throws Exception {
        activity.findViewById(R.id.download_btn).performClick();
        PopupWindow popup = field(home, "popupWindow");
        assertTrue(popup.isShowing());
        RecyclerView list = popup.getContentView().findViewById(R.id.download_list);
        // Taken as a fixed count for the lambda; found shrinks once the tap goes through.
        int rows = found.size();
        waitFor("popup rows", () -> list.getChildCount() == rows, 5000);
        rowWithTitle(list, title).findViewById(R.id.title).performClick();
        Fixtures.idleFor(0);
        assertFalse(popup.isShowing());
    }

    private static View waitForProgress(RecyclerView progress, int position) throws Exception {
        waitFor("progress drawn", () -> {
            RecyclerView.ViewHolder h = progress.findViewHolderForAdapterPosition(position);
            return h != null && ((NumberProgressBar) h.itemView.findViewById(R.id.progress)).getProgress() > 0;
        }, 10000);
        // Looked up again after the wait, once the condition has seen this holder with progress
        // drawn.
        return progress.findViewHolderForAdapterPosition(position).itemView;
    }

    private static File file(String name) {
        // Downloads are expected in wtv_download under the external storage folder.
        return new File(Environment.getExternalStorageDirectory(), "wtv_download/" + name);
    }

    private static View rowWithTitle(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                return row;
            }
        }
        // Fails the test rather than returning null.
        throw new AssertionError("no row " + title);
    }
}
