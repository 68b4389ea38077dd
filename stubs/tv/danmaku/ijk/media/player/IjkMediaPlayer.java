// Stand-in for ijkplayer's IjkMediaPlayer, part of the GSYVideoPlayer stand-in. Own code: keeps
// the options and track selection it is given; the track list is what the (absent) demuxer
// found, so it is empty here.
package tv.danmaku.ijk.media.player;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

public class IjkMediaPlayer extends AbstractMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int IJK_LOG_DEFAULT = 1;
    public static final int IJK_LOG_ERROR = 6;

    private final Map<String, Object> options = new HashMap<>();
    private final Map<Integer, Integer> selected = new HashMap<>();
    private IjkTrackInfo[] trackInfo = new IjkTrackInfo[0];
    private OnTimedTextListener onTimedTextListener;

    public void setOption(int category, String name, Object value) {
        options.put(category + ":" + name, value);
    }

    public Object getOption(int category, String name) {
        return options.get(category + ":" + name);
    }

    public IjkTrackInfo[] getTrackInfo() {
        return trackInfo;
    }

    public int getSelectedTrack(int trackType) {
        Integer i = selected.get(trackType);
        return i == null ? -1 : i;
    }

    public void selectTrack(int index) {
        if (index >= 0 && index < trackInfo.length) selected.put(trackInfo[index].getTrackType(), index);
    }

    public void setOnTimedTextListener(OnTimedTextListener listener) {
        onTimedTextListener = listener;
    }

    public OnTimedTextListener getOnTimedTextListener() {
        return onTimedTextListener;
    }
}
