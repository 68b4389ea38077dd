/*
 * Builds the subtitle-capable exo player each time the shared video manager starts a playback. The
 * subtitle url, text output and formats listener come from GSYExoSubTitleVideoManager, which
 * stores them before it prepares. Looping, speed, url and headers come from the model.
 * addTextOutputPlaying and removeTextOutput act on the player made by initVideoPlayer and do
 * nothing until it exists.
 */
package com.renlenex.bolanassist.ui.player;

import android.content.Context;
import android.net.Uri;

import androidx.media3.common.Player;

import com.shuyu.gsyvideoplayer.model.GSYModel;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.player.BasePlayerManager;

import java.util.List;

/**
 * Makes the GSYExoSubTitlePlayer for GSYExoSubTitleVideoManager, from the model and the
 * manager's subtitle, text output and formats listener.
 */
public class GSYExoSubTitlePlayerManager extends BasePlayerManager {
    private GSYExoSubTitlePlayer mediaPlayer;

    @Override
    public GSYExoSubTitlePlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public void initVideoPlayer(Context context, GSYModel model, List<VideoOptionModel> optionModelList) {
        GSYExoSubTitleVideoManager manager = GSYExoSubTitleVideoManager.instance();
        // A new player replaces any earlier one on every call, so outputs added to the previous
        // player are not carried over.
        mediaPlayer = new GSYExoSubTitlePlayer(context);
        mediaPlayer.setSubTitle(manager.getSubTitle());
        mediaPlayer.setFormatsListener(manager.getFormatsListener());
        // This runs after mediaPlayer is assigned above. Run any earlier, the null check would
        // silently drop the text output.
        addTextOutputPlaying(manager.getTextOutput());
        mediaPlayer.setLooping(model.isLooping());
        mediaPlayer.setSpeed(model.getSpeed());
        mediaPlayer.setDataSource(context, Uri.parse(model.getUrl()), model.getMapHeadData());
    }

    /** The cues also go to this output (the fullscreen copy of the view). */
    public void addTextOutputPlaying(Player.Listener textOutput) {
        if (mediaPlayer != null && textOutput != null) {
            mediaPlayer.addTextOutput(textOutput);
        }
    }

    public void removeTextOutput(Player.Listener textOutput) {
        // Unlike the add method, this does not check textOutput for null.
        if (mediaPlayer != null) {
            mediaPlayer.removeTextOutput(textOutput);
        }
    }
}
