// Part of the GSYVideoPlayer stand-in (com.shuyu.gsyvideoplayer), a library not served here. Own
// code, written from the project's calls.
package com.shuyu.gsyvideoplayer.player;

import android.content.Context;
import android.net.Uri;

import com.shuyu.gsyvideoplayer.model.GSYModel;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

public class IjkPlayerManager extends BasePlayerManager {
    private static int logLevel = IjkMediaPlayer.IJK_LOG_DEFAULT;
    private IjkMediaPlayer mediaPlayer;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    @Override
    public IjkMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public void initVideoPlayer(Context context, GSYModel model, List<VideoOptionModel> optionModelList) {
        mediaPlayer = new IjkMediaPlayer();
        // hardware decoding is an ijk option
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", GSYVideoType.isMediaCodec() ? 1 : 0);
        if (optionModelList != null) {
            for (VideoOptionModel o : optionModelList) {
                mediaPlayer.setOption(o.getCategory(), o.getName(),
                        o.getValueType() == VideoOptionModel.VALUE_TYPE_INT ? (Object) o.getValueInt() : o.getValueString());
            }
        }
        mediaPlayer.setLooping(model.isLooping());
        mediaPlayer.setSpeed(model.getSpeed());
        // The model's cache, cache path and override extension go unused and logLevel is never
        // applied, whereas the library's manager can cache the stream and sets ijk's native log
        // level.
        mediaPlayer.setDataSource(context, Uri.parse(model.getUrl()), model.getMapHeadData());
    }

    public IjkTrackInfo[] getTrackInfo() {
        return mediaPlayer == null ? null : mediaPlayer.getTrackInfo();
    }

    public int getSelectedTrack(int trackType) {
        return mediaPlayer == null ? -1 : mediaPlayer.getSelectedTrack(trackType);
    }

    public void selectTrack(int index) {
        if (mediaPlayer != null) mediaPlayer.selectTrack(index);
    }
}
