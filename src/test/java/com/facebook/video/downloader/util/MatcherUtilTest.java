package com.facebook.video.downloader.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a found video is named. */
@RunWith(RobolectricTestRunner.class)
public class MatcherUtilTest {
    @Test
    public void namesFromTheVideoSegmentOrTheUrlHash() {
        assertEquals("123_456_n.mp4", MatcherUtil.getName("https://video.example.net/v/t42/123_456_n.mp4?efg=a/b"));
        assertEquals("clip.3gp", MatcherUtil.getName("http://host/media/clip.3gp"));
        // Names over 32 characters keep their last 32, the extension included.
        assertEquals("abcdefghijklmnopqrstuvwxyz01.mp4",
                MatcherUtil.getName("http://host/abcdefghijklmnopqrstuvwxyz01.mp4"));
        assertEquals("bcdefghijklmnopqrstuvwxyz012.mp4",
                MatcherUtil.getName("http://host/abcdefghijklmnopqrstuvwxyz012.mp4"));
        // No such segment: the url's MD5 with ".mp4".
        assertEquals("6baf4bc4962d180c7e413c6817aaeafc.mp4", MatcherUtil.getName("https://example.org/watch?v=1"));
    }
}
