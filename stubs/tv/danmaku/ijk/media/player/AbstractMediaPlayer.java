// Stand-in for ijkplayer's AbstractMediaPlayer, part of the GSYVideoPlayer stand-in. Own code.
// Decoding and rendering are a device this host lacks: this player opens its source for real
// (a file must exist, an http(s) address must answer the request with its headers), then keeps
// the playback clock from its input: position, seeks and speed. Video size and duration stay 0
// (unknown), as a player reports them before it has read the stream.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractMediaPlayer implements IMediaPlayer {
    public static final int MEDIA_ERROR_IO = -1004;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private Uri uri;
    private Map<String, String> headers = new HashMap<>();
    private boolean looping;
    private float speed = 1f;
    private boolean playing;
    private boolean released;
    private long basePosition;
    private long baseTime;
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    private OnSeekCompleteListener onSeekCompleteListener;

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        this.context = context;
        this.uri = uri;
        this.headers = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
    }

    public Uri getDataSource() {
        return uri;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public void prepareAsync() {
        new Thread(() -> {
            final boolean ok = open();
            mainHandler.post(() -> {
                if (released) return;
                if (ok) {
                    if (onPreparedListener != null) onPreparedListener.onPrepared(this);
                } else if (onErrorListener != null) {
                    onErrorListener.onError(this, MEDIA_ERROR_IO, 0);
                }
            });
        }, "media-prepare").start();
    }

    /** Opens the source as the device would before playing: true when it can be read. */
    private boolean open() {
        try {
            String scheme = uri == null ? null : uri.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                return uri != null && new File(uri.getPath()).isFile();
            }
            if ("http".equals(scheme) || "https".equals(scheme)) {
                HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(5000);
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    c.setRequestProperty(e.getKey(), e.getValue());
                }
                int code = c.getResponseCode();
                c.disconnect();
                // Any reply below 400 counts as prepared, even if the body is not media. A real
                // player prepares only after reading and parsing the stream, and raises an error
                // when it cannot.
                return code < 400;
            }
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return in != null;
            }
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void start() {
        if (playing) return;
        basePosition = getCurrentPosition();
        baseTime = SystemClock.uptimeMillis();
        playing = true;
    }

    @Override
    public void pause() {
        basePosition = getCurrentPosition();
        playing = false;
    }

    @Override
    public void seekTo(long msec) {
        basePosition = Math.max(0, msec);
        baseTime = SystemClock.uptimeMillis();
        mainHandler.post(() -> {
            if (!released && onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete(this);
        });
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) return basePosition;
        // The position comes from the clock alone. Starting at 2000 ms, 1500 ms of uptime at speed
        // 2 gives 2000 + 3000 = 5000 ms. A real player reports what it has decoded.
        return basePosition + (long) ((SystemClock.uptimeMillis() - baseTime) * speed);
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void setSpeed(float speed) {
        basePosition = getCurrentPosition();
        baseTime = SystemClock.uptimeMillis();
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    @Override
    public void setLooping(boolean looping) {
        // Nothing reads this flag here, so playback never wraps or ends. A real player restarts
        // from the beginning at the end of the stream when looping.
        this.looping = looping;
    }

    @Override
    public void release() {
        pause();
        released = true;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }
}
