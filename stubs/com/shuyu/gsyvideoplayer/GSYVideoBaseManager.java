// Part of the GSYVideoPlayer stand-in (com.shuyu.gsyvideoplayer), a library not served here. Own
// code, written from the project's calls.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.model.GSYModel;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * One playback shared by the player views: it opens the media through a player manager and reports
 * to the view bound as its listener (and remembers the view that went fullscreen).
 */
public abstract class GSYVideoBaseManager implements IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnSeekCompleteListener {
    protected Context context;
    protected IPlayerManager playerManager;
    protected List<VideoOptionModel> optionModelList = new ArrayList<>();
    protected String playTag = "";
    protected int playPosition = -22;
    private WeakReference<GSYMediaPlayerListener> listener = new WeakReference<>(null);
    private WeakReference<GSYMediaPlayerListener> lastListener = new WeakReference<>(null);

    public void initContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public GSYMediaPlayerListener listener() {
        return listener.get();
    }

    public void setListener(GSYMediaPlayerListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public GSYMediaPlayerListener lastListener() {
        return lastListener.get();
    }

    public void setLastListener(GSYMediaPlayerListener listener) {
        this.lastListener = new WeakReference<>(listener);
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public List<VideoOptionModel> getOptionModelList() {
        return optionModelList;
    }

    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
        this.optionModelList = optionModelList;
    }

    public IPlayerManager getPlayer() {
        return playerManager;
    }

    protected IPlayerManager getPlayManager() {
        return PlayerFactory.getPlayManager();
    }

    public void prepare(String url, Map<String, String> mapHeadData, boolean loop, float speed, boolean cache, File cachePath, String overrideExtension) {
        // Release and prepare run at once on the caller's thread, whereas the library's manager
        // posts them to its own handler thread.
        releaseMediaPlayer();
        playerManager = getPlayManager();
        playerManager.initVideoPlayer(context, new GSYModel(url, mapHeadData, loop, speed, cache, cachePath, overrideExtension), optionModelList);
        IMediaPlayer mp = playerManager.getMediaPlayer();
        // Only prepared, error and seek-complete are hooked up; the library's manager also listens
        // for completion, buffering, info and video-size changes, so here the bound view never
        // hears that a video ended.
        mp.setOnPreparedListener(this);
        mp.setOnErrorListener(this);
        mp.setOnSeekCompleteListener(this);
        mp.prepareAsync();
    }

    public void releaseMediaPlayer() {
        if (playerManager != null) {
            playerManager.release();
            playerManager = null;
        }
    }

    public void start() {
        if (playerManager != null) playerManager.start();
    }

    public void pause() {
        if (playerManager != null) playerManager.pause();
    }

    public void seekTo(long time) {
        if (playerManager != null) playerManager.seekTo(time);
    }

    public long getCurrentPosition() {
        return playerManager == null ? 0 : playerManager.getCurrentPosition();
    }

    public long getDuration() {
        return playerManager == null ? 0 : playerManager.getDuration();
    }

    public boolean isPlaying() {
        return playerManager != null && playerManager.isPlaying();
    }

    public int getCurrentVideoWidth() {
        return playerManager == null ? 0 : playerManager.getVideoWidth();
    }

    public int getCurrentVideoHeight() {
        return playerManager == null ? 0 : playerManager.getVideoHeight();
    }

    public void setSpeed(float speed, boolean soundTouch) {
        if (playerManager != null) playerManager.setSpeed(speed, soundTouch);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        if (listener() != null) listener().onPrepared();
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        if (listener() != null) listener().onError(what, extra);
        return true;
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        if (listener() != null) listener().onSeekComplete();
    }
}
