// Stand-in for GSYVideoPlayer's exo2 Exo2PlayerManager. Own code.
package tv.danmaku.ijk.media.exo2;

import android.content.Context;
import android.net.Uri;

import com.shuyu.gsyvideoplayer.model.GSYModel;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.player.BasePlayerManager;

import java.util.List;

/**
 * Builds an IjkExo2MediaPlayer from the model's looping, speed, URL and headers, and returns it
 * afterwards.
 */
public class Exo2PlayerManager extends BasePlayerManager {
    private IjkExo2MediaPlayer mediaPlayer;

    @Override
    public IjkExo2MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public void initVideoPlayer(Context context, GSYModel model, List<VideoOptionModel> optionModelList) {
        mediaPlayer = new IjkExo2MediaPlayer(context);
        mediaPlayer.setLooping(model.isLooping());
        mediaPlayer.setSpeed(model.getSpeed());
        mediaPlayer.setDataSource(context, Uri.parse(model.getUrl()), model.getMapHeadData());
    }
}
