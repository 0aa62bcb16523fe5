/*
 * Checks that a row holder of PopupDownloadAdapter or VideoAdapter keeps the second video's text
 * when it is reused for that video before a background lookup for the first video finishes. rebind
 * lays out a list with one row, swaps the row's model and lays the list out again, asserting that
 * the same holder was rebound. The test then waits for the first video's lookup to complete, lets
 * main-thread work run and reads the holder's text.
 */
package com.facebook.video.downloader.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.video.downloader.Fixtures;
import com.facebook.video.downloader.R;
import com.facebook.video.downloader.model.VideoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Jobs 7 and 10: what a row looks up in the background (popup size, finished duration) lands only while the
 * row still shows that video; a row bound again to another video keeps the other video's text.
 */
@RunWith(RobolectricTestRunner.class)
public class RecycledHolderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
    }

    /**
     * A type-3 row with a title built from the id; size and duration are set directly.
     */
    private static VideoModel video(long id, long size, long duration) {
        VideoModel video = new VideoModel();
        video.setId(id);
        video.setType(3);
        video.setTitle(id + ".mp4");
        video.setSize(size);
        video.setDuration(duration);
        return video;
    }

    /** Binds list's only row, then puts other in its place and binds the same holder to it. */
    private RecyclerView.ViewHolder rebind(RecyclerView.Adapter<?> adapter, CopyOnWriteArrayList<VideoModel> list,
            VideoModel other) {
        RecyclerView view = new RecyclerView(app);
        view.setLayoutManager(new LinearLayoutManager(app));
        view.setAdapter(adapter);
        layout(view);
        RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(0);
        // The swap is made in the backing list itself, since the adapter was built on this list.
        list.set(0, other);
        adapter.notifyDataSetChanged();
        layout(view);
        // Getting the same holder at position 0 proves it was reused rather than replaced, so a
        // late result for the first video could reach it.
        assertSame(holder, view.findViewHolderForAdapterPosition(0));
        return holder;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        // A fixed 320 by 480 layout makes the RecyclerView create and bind its row.
        view.layout(0, 0, 320, 480);
    }

    @Test
    public void lateLookupsLeaveRowsBoundToAnotherVideo() throws Exception {
        VideoModel sized = video(1, 0, 0);
        // The size is 0, and the URL points at the local test server; the lookup must end with
        // size 300000, the number in the URL's path.
        sized.setUrl(Fixtures.videoServer() + "/video/300000.mp4");
        // The replacing video: 1048576 bytes is 1024 times 1024, which shows as 1.00MB.
        VideoModel other = video(2, 1048576, 5000);
        other.setCover("cover.jpg");
        other.setDurationStr("");
        CopyOnWriteArrayList<VideoModel> found = new CopyOnWriteArrayList<>();
        found.add(sized);
        RecyclerView.ViewHolder popupRow = rebind(new PopupDownloadAdapter(app, found), found, other);
        // The first video's size is set once its lookup ends, and the extra idle lets any result
        // posted to the main thread run before the text is read.
        Fixtures.waitFor("size looked up", () -> sized.getSize() == 300000, 5000);
        Fixtures.idleFor(100);
        // The row still shows the second video's size, not the looked-up 300000.
        assertEquals("1.00MB", ((TextView) popupRow.itemView.findViewById(R.id.video_size)).getText().toString());

        // Size 1 and a null duration string; the wait below ends once the background lookup has
        // filled that string.
        VideoModel timed = video(3, 1, 0);
        CopyOnWriteArrayList<VideoModel> finished = new CopyOnWriteArrayList<>();
        finished.add(timed);
        RecyclerView.ViewHolder finishedRow = rebind(new VideoAdapter(finished, app), finished, other);
        Fixtures.waitFor("duration looked up", () -> timed.getDurationStr() != null, 5000);
        Fixtures.idleFor(100);
        // The row keeps the second video's duration of 5000, shown as 5s.
        assertEquals("5s", ((TextView) finishedRow.itemView.findViewById(R.id.duration)).getText().toString());
    }
}
