// Part of the GSYVideoPlayer stand-in (com.shuyu.gsyvideoplayer), a library not served here. Own
// code, written from the project's calls.
package com.shuyu.gsyvideoplayer.listener;

public interface GSYVideoProgressListener {
    void onProgress(long progress, long secProgress, long currentPosition, long duration);
}
