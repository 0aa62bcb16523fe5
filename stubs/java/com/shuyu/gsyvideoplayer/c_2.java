// Stand-in for the video player library (com.shuyu.gsyvideoplayer): plain, it decodes and shows no video.
package com.shuyu.gsyvideoplayer;

/**
 * Player manager: one shared instance holding the mute flag.
 */
public class c_2 {

    private static c_2 instance;

    /** Sound muted; with nothing playing it is only kept. */
    private boolean muted;

    public static synchronized c_2 a() {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    public void a(boolean muted) {
        this.muted = muted;
    }

    /** Releases everything: the next a() starts from a fresh instance. */
    public static synchronized void c() {
        instance = null;
    }
}
