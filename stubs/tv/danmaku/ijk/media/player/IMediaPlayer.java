// Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk.media.player), part of the GSYVideoPlayer
// stand-in: the player calls GSYVideoPlayer and the project's managers make. Own code.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

/**
 * This declares only part of ijkplayer's interface. The real one also has display and surface
 * setters and completion, buffering and info listeners.
 */
public interface IMediaPlayer {
    void setDataSource(Context context, Uri uri, Map<String, String> headers);

    void prepareAsync();

    void start();

    void pause();

    void seekTo(long msec);

    long getCurrentPosition();

    long getDuration();

    boolean isPlaying();

    int getVideoWidth();

    int getVideoHeight();

    void setSpeed(float speed);

    void setLooping(boolean looping);

    void release();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnTimedTextListener {
        void onTimedText(IMediaPlayer mp, IjkTimedText text);
    }
}
