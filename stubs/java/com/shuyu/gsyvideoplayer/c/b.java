// Stand-in for the video player library (com.shuyu.gsyvideoplayer): plain, it decodes and shows no video.
package com.shuyu.gsyvideoplayer.c;

/**
 * Player callbacks, all empty; objects carries the title. The stand-in player calls a, b, c, d, e
 * and f; g (playback completed) and h (fullscreen left) never happen without decoding or windows.
 */
public class b {

    /** Prepared. */
    public void a(String url, Object... objects) {
    }

    /** Preparing started. */
    public void b(String url, Object... objects) {
    }

    /** Paused by a call or a click. */
    public void c(String url, Object... objects) {
    }

    /** Resumed by a call or a click. */
    public void d(String url, Object... objects) {
    }

    /** Fullscreen entered. */
    public void e(String url, Object... objects) {
    }

    /** Playback failed. */
    public void f(String url, Object... objects) {
    }

    /** Playback completed. */
    public void g(String url, Object... objects) {
    }

    /** Fullscreen left. */
    public void h(String url, Object... objects) {
    }
}
