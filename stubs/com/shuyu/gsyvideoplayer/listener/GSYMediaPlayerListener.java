// Part of the GSYVideoPlayer stand-in (com.shuyu.gsyvideoplayer), a library not served here. Own
// code, written from the project's calls.
package com.shuyu.gsyvideoplayer.listener;

/** What a video manager reports to the player view bound to it. */
public interface GSYMediaPlayerListener {
    void onPrepared();

    void onCompletion();

    void onError(int what, int extra);

    void onSeekComplete();

    void onBackFullscreen();
}
