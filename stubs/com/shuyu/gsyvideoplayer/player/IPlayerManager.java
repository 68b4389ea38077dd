// Part of the GSYVideoPlayer stand-in (com.shuyu.gsyvideoplayer), a library not served here. Own
// code, written from the project's calls.
package com.shuyu.gsyvideoplayer.player;

import android.content.Context;

import com.shuyu.gsyvideoplayer.model.GSYModel;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/** A playback core: makes its media player from the model and drives it. */
public interface IPlayerManager {
    IMediaPlayer getMediaPlayer();

    void initVideoPlayer(Context context, GSYModel model, List<VideoOptionModel> optionModelList);

    void start();

    void pause();

    void seekTo(long time);

    long getCurrentPosition();

    long getDuration();

    boolean isPlaying();

    int getVideoWidth();

    int getVideoHeight();

    void setSpeed(float speed, boolean soundTouch);

    void release();
}
