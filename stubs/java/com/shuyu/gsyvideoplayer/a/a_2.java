// Stand-in for the video player library (com.shuyu.gsyvideoplayer): plain, it decodes and shows no video.
package com.shuyu.gsyvideoplayer.a;

import com.shuyu.gsyvideoplayer.c.b;
import com.shuyu.gsyvideoplayer.c.c;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * Option builder. Only url, title and callback reach the player; the option flags, tag, play
 * position and progress listener are taken and not acted on.
 */
public class a_2 {

    private String url;
    private String title;
    private b callback;

    public a_2 a(boolean flag) {
        return this;
    }

    public a_2 b(boolean flag) {
        return this;
    }

    public a_2 c(boolean flag) {
        return this;
    }

    public a_2 d(boolean flag) {
        return this;
    }

    public a_2 e(boolean flag) {
        return this;
    }

    public a_2 f(boolean flag) {
        return this;
    }

    public a_2 g(boolean flag) {
        return this;
    }

    public a_2 h(boolean flag) {
        return this;
    }

    public a_2 i(boolean flag) {
        return this;
    }

    public a_2 j(boolean flag) {
        return this;
    }

    public a_2 b(String url) {
        this.url = url;
        return this;
    }

    public a_2 c(String title) {
        this.title = title;
        return this;
    }

    public a_2 a(String tag) {
        return this;
    }

    public a_2 a(int playPosition) {
        return this;
    }

    public a_2 a(c progressListener) {
        return this;
    }

    public a_2 a(b callback) {
        this.callback = callback;
        return this;
    }

    /** Sets the player up with the url, title and callback. */
    public void a(GSYBaseVideoPlayer player) {
        player.setCallback(callback);
        player.loadCover(url, false, title);
    }
}
