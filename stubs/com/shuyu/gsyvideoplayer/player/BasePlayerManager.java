// Part of the GSYVideoPlayer stand-in (com.shuyu.gsyvideoplayer), a library not served here. Own
// code, written from the project's calls.
package com.shuyu.gsyvideoplayer.player;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/** Drives whatever media player the subclass made. */
public abstract class BasePlayerManager implements IPlayerManager {
    private IMediaPlayer mp() {
        return getMediaPlayer();
    }

    @Override
    public void start() {
        if (mp() != null) mp().start();
    }

    @Override
    public void pause() {
        if (mp() != null) mp().pause();
    }

    @Override
    public void seekTo(long time) {
        if (mp() != null) mp().seekTo(time);
    }

    @Override
    public long getCurrentPosition() {
        return mp() == null ? 0 : mp().getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mp() == null ? 0 : mp().getDuration();
    }

    @Override
    public boolean isPlaying() {
        return mp() != null && mp().isPlaying();
    }

    @Override
    public int getVideoWidth() {
        return mp() == null ? 0 : mp().getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mp() == null ? 0 : mp().getVideoHeight();
    }

    @Override
    public void setSpeed(float speed, boolean soundTouch) {
        // soundTouch is ignored here, whereas the library's ijk manager also turns on the
        // soundtouch player option when it is true.
        if (mp() != null) mp().setSpeed(speed);
    }

    @Override
    public void release() {
        if (mp() != null) mp().release();
    }
}
