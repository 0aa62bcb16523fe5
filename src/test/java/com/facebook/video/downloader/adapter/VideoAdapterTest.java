/*
 * Checks where VideoAdapter.addVideo puts each new video and which extra rows it adds to the
 * backing list. ids turns the list into numbers, so a single array comparison shows the whole
 * order.
 */
package com.facebook.video.downloader.adapter;

import static org.junit.Assert.assertArrayEquals;

import com.facebook.video.downloader.Fixtures;
import com.facebook.video.downloader.model.VideoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CopyOnWriteArrayList;

/** Job 10: where finished videos and new ad rows go when a download finishes. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdapterTest {
    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
    }

    private static VideoModel video(long id, int type) {
        VideoModel video = new VideoModel();
        video.setId(id);
        video.setType(type);
        return video;
    }

    private static long[] ids(CopyOnWriteArrayList<VideoModel> list) {
        // Rows of a type above 50 show as their negated type and other rows as their id, so types
        // 51, 52 and 53 appear as -51, -52 and -53.
        return list.stream().mapToLong(v -> v.getType() > 50 ? -v.getType() : v.getId()).toArray();
    }

    @Test
    public void addVideoPlacesVideosAndAdRows() {
        CopyOnWriteArrayList<VideoModel> list = new CopyOnWriteArrayList<>();
        // The list starts with a single type-51 row at index 0.
        list.add(video(0, 51));
        VideoAdapter adapter = new VideoAdapter(list, RuntimeEnvironment.getApplication());
        adapter.addVideo(video(1, 3));
        // The first video goes in ahead of that row.
        assertArrayEquals(new long[]{1, -51}, ids(list));
        for (int id = 2; id <= 6; id++) {
            adapter.addVideo(video(id, 3));
        }
        // Adding id 6 a second time leaves a single 6 in the list.
        adapter.addVideo(video(6, 3));
        // Videos 2 and 3 follow the first row, a new type-52 row comes after 3, then 4 to 6, then
        // a type-53 row.
        assertArrayEquals(new long[]{1, -51, 2, 3, -52, 4, 5, 6, -53}, ids(list));
    }
}
