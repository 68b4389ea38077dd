// Stand-in for GSYVideoPlayer's exo2 IjkExo2MediaPlayer (tv.danmaku.ijk.media.exo2). Own code:
// the playback device of AbstractMediaPlayer; as a media3 Player.Listener it takes the track and
// cue reports of the (absent) ExoPlayer.
package tv.danmaku.ijk.media.exo2;

import android.content.Context;

import androidx.media3.common.Player;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;

public class IjkExo2MediaPlayer extends AbstractMediaPlayer implements Player.Listener {
    protected final Context mAppContext;

    public IjkExo2MediaPlayer(Context context) {
        mAppContext = context.getApplicationContext();
    }
}
