// Stand-in for the video player library (com.shuyu.gsyvideoplayer): plain, it decodes and shows no video.
package com.shuyu.gsyvideoplayer.a;

import com.shuyu.gsyvideoplayer.c.b;
import com.shuyu.gsyvideoplayer.c.c;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Option builder. Only url, title and callback reach the player; the option flags (by setter
 * name), tag, play position and progress listener are kept and not acted on.
 */
public class a_2 {

    private final Map<String, Boolean> flags = new HashMap<>();
    private String url;
    private String title;
    private String tag;
    private int playPosition;
    private c progressListener;
    private b callback;

    public a_2 a(boolean flag) {
        return flag("a", flag);
    }

    public a_2 b(boolean flag) {
        return flag("b", flag);
    }

    public a_2 c(boolean flag) {
        return flag("c", flag);
    }

    public a_2 d(boolean flag) {
        return flag("d", flag);
    }

    public a_2 e(boolean flag) {
        return flag("e", flag);
    }

    public a_2 f(boolean flag) {
        return flag("f", flag);
    }

    public a_2 g(boolean flag) {
        return flag("g", flag);
    }

    public a_2 h(boolean flag) {
        return flag("h", flag);
    }

    public a_2 i(boolean flag) {
        return flag("i", flag);
    }

    public a_2 j(boolean flag) {
        return flag("j", flag);
    }

    private a_2 flag(String name, boolean value) {
        flags.put(name, value);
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
        this.tag = tag;
        return this;
    }

    public a_2 a(int playPosition) {
        this.playPosition = playPosition;
        return this;
    }

    public a_2 a(c progressListener) {
        this.progressListener = progressListener;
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
