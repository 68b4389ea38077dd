// Part of the GSYVideoPlayer stand-in (com.shuyu.gsyvideoplayer), a library not served here. Own
// code, written from the project's calls.
package com.shuyu.gsyvideoplayer.builder;

import android.view.View;

import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.util.Map;

/** Collects a player's settings and applies them with build. */
public class GSYVideoOptionBuilder {
    private View thumbImageView;
    private String url;
    private String videoTitle;
    private int enlargeImageRes;
    private int shrinkImageRes;
    private boolean cacheWithPlay;
    private boolean isTouchWiget = true;
    private boolean soundTouch;
    private boolean rotateViewAuto = true;
    private boolean showFullAnimation = true;
    private boolean autoFullWithSize;
    private boolean lockLand;
    private boolean needLockFull;
    private float seekRatio = 1;
    private boolean startAfterPrepared = true;
    private GSYVideoProgressListener progressListener;
    private VideoAllCallBack videoAllCallBack;
    private Map<String, String> mapHeadData;

    public GSYVideoOptionBuilder setThumbImageView(View view) { thumbImageView = view; return this; }

    public GSYVideoOptionBuilder setUrl(String url) { this.url = url; return this; }

    public GSYVideoOptionBuilder setVideoTitle(String title) { videoTitle = title; return this; }

    public GSYVideoOptionBuilder setEnlargeImageRes(int res) { enlargeImageRes = res; return this; }

    public GSYVideoOptionBuilder setShrinkImageRes(int res) { shrinkImageRes = res; return this; }

    public GSYVideoOptionBuilder setCacheWithPlay(boolean cache) { cacheWithPlay = cache; return this; }

    public GSYVideoOptionBuilder setIsTouchWiget(boolean touch) { isTouchWiget = touch; return this; }

    public GSYVideoOptionBuilder setSoundTouch(boolean soundTouch) { this.soundTouch = soundTouch; return this; }

    public GSYVideoOptionBuilder setRotateViewAuto(boolean auto) { rotateViewAuto = auto; return this; }

    public GSYVideoOptionBuilder setShowFullAnimation(boolean show) { showFullAnimation = show; return this; }

    public GSYVideoOptionBuilder setAutoFullWithSize(boolean auto) { autoFullWithSize = auto; return this; }

    public GSYVideoOptionBuilder setLockLand(boolean lockLand) { this.lockLand = lockLand; return this; }

    public GSYVideoOptionBuilder setNeedLockFull(boolean need) { needLockFull = need; return this; }

    public GSYVideoOptionBuilder setSeekRatio(float ratio) { seekRatio = ratio; return this; }

    public GSYVideoOptionBuilder setStartAfterPrepared(boolean start) { startAfterPrepared = start; return this; }

    public GSYVideoOptionBuilder setGSYVideoProgressListener(GSYVideoProgressListener l) { progressListener = l; return this; }

    public GSYVideoOptionBuilder setVideoAllCallBack(VideoAllCallBack callBack) { videoAllCallBack = callBack; return this; }

    public GSYVideoOptionBuilder setMapHeadData(Map<String, String> headers) { mapHeadData = headers; return this; }

    public void build(GSYBaseVideoPlayer player) {
        // Rotation, fullscreen animation, landscape lock and full lock are collected but never
        // applied, and the cache path is always null, unlike the library's build, which hands all
        // of these to the player.
        player.setUp(url, cacheWithPlay, null, mapHeadData, videoTitle);
        player.setThumbImageView(thumbImageView);
        player.setEnlargeImageRes(enlargeImageRes);
        player.setShrinkImageRes(shrinkImageRes);
        player.setIsTouchWiget(isTouchWiget);
        player.setSoundTouch(soundTouch);
        player.setAutoFullWithSize(autoFullWithSize);
        player.setSeekRatio(seekRatio);
        player.setStartAfterPrepared(startAfterPrepared);
        player.setGSYVideoProgressListener(progressListener);
        player.setVideoAllCallBack(videoAllCallBack);
    }
}
