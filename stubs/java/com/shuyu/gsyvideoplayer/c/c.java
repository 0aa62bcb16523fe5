// Stand-in for the video player library (com.shuyu.gsyvideoplayer): plain, it decodes and shows no video.
package com.shuyu.gsyvideoplayer.c;

/**
 * Playback progress listener. The stand-in decodes nothing, so it never reports progress.
 */
public interface c {

    void a(int progress, int secProgress, int currentPosition, int duration);
}
