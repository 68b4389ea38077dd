/*
 * Holds the single shared playback used by the subtitle player views. The static helpers all go
 * through instance(). prepare stores the subtitle url and text output and then hands off to the
 * base prepare. The base manager gets its player manager from getPlayManager, and that player
 * manager reads the stored values back through the getters. The formats listener is set on its own
 * and stays in place across prepares until it is replaced.
 */
package com.renlenex.bolanassist.ui.player;

import android.content.Context;
import android.view.View;

import androidx.media3.common.Player;

import com.shuyu.gsyvideoplayer.GSYVideoBaseManager;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;

import java.io.File;
import java.util.Map;

/**
 * The shared playback of GSYExoSubTitleVideoView: an exo player that also takes a subtitle url,
 * a text output for the cues and a listener for the track formats.
 */
public class GSYExoSubTitleVideoManager extends GSYVideoBaseManager {
    /** Ids of this manager's fullscreen and small-window player views. */
    public static final int FULLSCREEN_ID = View.generateViewId();
    public static final int SMALL_ID = View.generateViewId();

    private static GSYExoSubTitleVideoManager videoManager;

    private String subTitle;
    private Player.Listener textOutput;
    private GSYExoFormatsListener formatsListener;

    /**
     * Being synchronized keeps two threads that call this at the same time for the first time from
     * creating two managers.
     */
    public static synchronized GSYExoSubTitleVideoManager instance() {
        if (videoManager == null) {
            videoManager = new GSYExoSubTitleVideoManager();
        }
        return videoManager;
    }

    public static boolean backFromWindowFull(Context context) {
        // Passes this manager's own fullscreen view id, so only this manager's fullscreen view is
        // looked for.
        return GSYVideoManager.backFromWindowFull(context, FULLSCREEN_ID, instance());
    }

    public static void releaseAllVideos() {
        // The current listener is told that playback completed before the player is released.
        if (instance().listener() != null) {
            instance().listener().onCompletion();
        }
        instance().releaseMediaPlayer();
    }

    @Override
    protected IPlayerManager getPlayManager() {
        // A fresh player manager for each playback. It reads the subtitle, text output and formats
        // listener from this singleton.
        return new GSYExoSubTitlePlayerManager();
    }

    public void prepare(String url, String subTitle, Player.Listener textOutput, Map<String, String> mapHeadData, boolean loop, float speed, boolean cache, File cachePath, String overrideExtension) {
        // Both values are stored before the base prepare is called, so the player manager finds
        // them when it reads them.
        this.subTitle = subTitle;
        this.textOutput = textOutput;
        prepare(url, mapHeadData, loop, speed, cache, cachePath, overrideExtension);
    }

    public String getSubTitle() {
        return subTitle;
    }

    public Player.Listener getTextOutput() {
        return textOutput;
    }

    public GSYExoFormatsListener getFormatsListener() {
        return formatsListener;
    }

    public void setFormatsListener(GSYExoFormatsListener formatsListener) {
        this.formatsListener = formatsListener;
    }
}
