package com.facebook.video.downloader.webclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.facebook.video.downloader.Fixtures;
import com.facebook.video.downloader.util.JsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which domain's script WebClient runs for a page. */
@RunWith(RobolectricTestRunner.class)
public class WebClientTest {
    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
    }

    @Test
    public void domainMatch() {
        JsUtil.domainMap.put("facebook.com", "F");
        JsUtil.domainMap.put("example.org", "E");
        // Subdomains and any letter case match.
        assertEquals("F", WebClient.findJs("https://M.FaceBook.com/watch?v=1"));
        assertEquals("F", WebClient.findJs("https://facebook.com/"));
        // A domain the host ends with wins over one it only contains.
        assertEquals("E", WebClient.findJs("https://facebook.com.example.org/v"));
        assertEquals("F", WebClient.findJs("https://example.org.facebook.com/v"));
        assertEquals("F", WebClient.findJs("https://facebook.com.other.net/v"));
        // Only the host counts, not the path or query.
        assertNull(WebClient.findJs("https://vimeo.com/facebook.com"));
        assertNull(WebClient.findJs("about:blank"));
        assertNull(WebClient.findJs(null));
    }
}
