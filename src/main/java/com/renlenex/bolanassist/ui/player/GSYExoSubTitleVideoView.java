/*
 * A video player view that plays through the GSYExoSubTitleVideoManager singleton, draws subtitle
 * cues in a SubtitleView and adds touch shortcuts. startPrepare makes this view the manager's
 * listener and passes the subtitle source to prepare along with the video URL, so cues arrive
 * through onCues. The fullscreen copy is added as a text output on entering fullscreen and removed
 * on leaving it. A long press plays at triple speed until the finger lifts. A double tap near
 * either side edge seeks ten seconds and shows a notice that sums repeated taps in one direction
 * while the notice is still on screen.
 */
package com.renlenex.bolanassist.ui.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.common.text.CueGroup;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.SubtitleView;

import com.renlenex.bolanassist.R;
import com.renlenex.bolanassist.utils.StringUtil;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;

import moe.codeest.enviews.ENPlayView;

import timber.log.Timber;

public class GSYExoSubTitleVideoView extends NormalGSYVideoPlayer
        implements Player.Listener {
    /**
     * 字幕
     */
    private SubtitleView mSubtitleView;

    /**
     * Subtitle source handed to prepare together with mUrl; it must be set before playback starts,
     * because only startPrepare reads it.
     */
    private String mSubTitle;

    /**
     * Created lazily by showFastSpeedDialog and set back to null on dismiss, so a non-null value
     * means a long-press speed-up is in progress.
     */
    protected Dialog fastSpeedDialog;
    private TextView fastSpeedView;

    /**
     * Passed to the manager on each startPrepare, so a listener set later takes effect only at the
     * next prepare.
     */
    private GSYExoFormatsListener formatsListener;
    public GSYExoSubTitleVideoView(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public GSYExoSubTitleVideoView(Context context) {
        super(context);
    }

    public GSYExoSubTitleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        // The id must exist in the layout returned by getLayoutId, or the setStyle call below
        // fails on a null view.
        mSubtitleView = (SubtitleView) findViewById(R.id.sub_title_view);

        // White text on a transparent background and window, with a black outline edge, so
        // captions stay readable over both light and dark frames.
        CaptionStyleCompat captionStyleCompat = new CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT,
                CaptionStyleCompat.EDGE_TYPE_OUTLINE, Color.BLACK, null);
        mSubtitleView.setStyle(captionStyleCompat);
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_layout_subtitle;
    }

    @Override
    protected void startPrepare() {
        // The shared manager may still hold the previous player view as its listener; that view is
        // told it completed before setListener below replaces it with this one.
        if (getGSYVideoManager().listener() != null) {
            getGSYVideoManager().listener().onCompletion();
        }
        if (mVideoAllCallBack != null) {
            Debuger.printfLog("onStartPrepared");
            mVideoAllCallBack.onStartPrepared(mOriginUrl, mTitle, this);
        }
        getGSYVideoManager().setFormatsListener(formatsListener);
        getGSYVideoManager().setListener(this);
        getGSYVideoManager().setPlayTag(mPlayTag);
        getGSYVideoManager().setPlayPosition(mPlayPosition);
        mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        try {
            if (mContext instanceof Activity) {
                ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears the buffering state saved from any earlier playback so it does not carry into the
        // new prepare.
        mBackUpPlayingBufferState = -1;
        // A null header map is replaced by an empty one, so prepare always receives a map.
        getGSYVideoManager().prepare(mUrl, mSubTitle, this, (mMapHeadData == null) ? new HashMap<String, String>() : mMapHeadData, mLooping, mSpeed, mCache, mCachePath, mOverrideExtension);
        setStateAndUi(CURRENT_STATE_PREPAREING);
    }


    @Override
    public void onCues(CueGroup cueGroup) {
        if(mSubtitleView != null) {
            // A lone cue longer than 2000 characters is replaced by an empty list, so nothing is
            // drawn; any other group, including an empty one, is shown as given.
            if(cueGroup.cues.size() == 1 && cueGroup.cues.get(0).text != null && cueGroup.cues.get(0).text.length() > 2000) {
                mSubtitleView.setCues(new ArrayList<>());
            }
            else {
                mSubtitleView.setCues(cueGroup.cues);
            }
        }
    }


    public String getSubTitle() {
        return mSubTitle;
    }

    public void setSubTitle(String mSubTitle) {
        this.mSubTitle = mSubTitle;
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        GSYBaseVideoPlayer gsyBaseVideoPlayer = super.startWindowFullscreen(context, actionBar, statusBar);
        // The cast relies on the base class building the fullscreen copy with this same class.
        // Registering the copy as a text output lets cues reach its own SubtitleView while it is
        // on screen.
        GSYExoSubTitleVideoView GSYVideoPlayer = (GSYExoSubTitleVideoView) gsyBaseVideoPlayer;
        ((GSYExoSubTitlePlayerManager) GSYExoSubTitleVideoManager.instance().getPlayer()).addTextOutputPlaying(GSYVideoPlayer);
        return gsyBaseVideoPlayer;
    }

    @Override
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
        // Undoes the registration made in startWindowFullscreen once the normal view is shown
        // again.
        GSYExoSubTitleVideoView gsyExoSubTitleVideoView = (GSYExoSubTitleVideoView) gsyVideoPlayer;
        ((GSYExoSubTitlePlayerManager) GSYExoSubTitleVideoManager.instance().getPlayer()).removeTextOutput(gsyExoSubTitleVideoView);
    }

    @Override
    public GSYExoSubTitleVideoManager getGSYVideoManager() {
        // initContext runs on every call with the application context, so the singleton never
        // keeps a reference to an activity.
        GSYExoSubTitleVideoManager.instance().initContext(getContext().getApplicationContext());
        return GSYExoSubTitleVideoManager.instance();
    }


    public GSYExoSubTitlePlayer getGSYExoSubTitlePlayer() {
        // Casts the manager's player and its media player; a ClassCastException follows if either
        // is of another type.
        return ((GSYExoSubTitlePlayer) ((GSYExoSubTitlePlayerManager) getGSYVideoManager().getPlayer()).getMediaPlayer());
    }

    @Override
    protected boolean backFromFull(Context context) {
        return GSYExoSubTitleVideoManager.backFromWindowFull(context);
    }

    @Override
    protected void releaseVideos() {
        GSYExoSubTitleVideoManager.releaseAllVideos();
    }

    @Override
    protected int getFullId() {
        return GSYExoSubTitleVideoManager.FULLSCREEN_ID;
    }

    @Override
    protected int getSmallId() {
        return GSYExoSubTitleVideoManager.SMALL_ID;
    }

    @Override
    protected void updateStartImage() {
        if (mStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) mStartButton;
            // Only the playing state shows the pause image; error and every other state show the
            // play image.
            if (mCurrentState == GSYVideoPlayer.CURRENT_STATE_PLAYING) {
                imageView.setImageResource(R.drawable.video_click_pause_selector);
            } else if (mCurrentState == GSYVideoPlayer.CURRENT_STATE_ERROR) {
                imageView.setImageResource(R.drawable.video_click_play_selector);
            } else {
                imageView.setImageResource(R.drawable.video_click_play_selector);
            }
        } else if (mStartButton instanceof ENPlayView) {
            ENPlayView enPlayView = (ENPlayView) mStartButton;
            // Sets a 500 ms animation length before play or pause runs, so every state change
            // animates at the same speed.
            enPlayView.setDuration(500);
            if (mCurrentState == GSYVideoPlayer.CURRENT_STATE_PLAYING) {
                enPlayView.play();
            } else if (mCurrentState == GSYVideoPlayer.CURRENT_STATE_ERROR) {
                enPlayView.pause();
            } else {
                enPlayView.pause();
            }
        }
    }

    public GSYExoFormatsListener getFormatsListener() {
        return formatsListener;
    }

    public void setFormatsListener(GSYExoFormatsListener formatsListener) {
        this.formatsListener = formatsListener;
    }

    @Override
    protected void touchLongPress(MotionEvent e) {
        // The fixed speed of 3 matches the 3f shown by showFastSpeedDialog; dismissFastSpeedDialog
        // sets it back to 1.
        setSpeed(3);
        showFastSpeedDialog();
    }

    @Override
    protected void touchSurfaceUp() {
        super.touchSurfaceUp();
        // Runs after the base handling, so lifting the finger always ends a long-press speed-up.
        dismissFastSpeedDialog();
    }


    private void initWindow(Dialog dialog) {
        // Only on API 28 and above: short-edges cutout mode lets the dialog extend under a display
        // notch, and the layout flags place its content as if full screen.
        if (dialog.getWindow() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            dialog.getWindow().setAttributes(lp);
            int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            dialog.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        }
    }


    @Override
    protected void showProgressDialog(float deltaX, String seekTime, long seekTimePosition, String totalTime, long totalTimeDuration) {
        super.showProgressDialog(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration);
        // The base call may leave mProgressDialog null, hence the check before adjusting its
        // window.
        if (mProgressDialog != null) {
            initWindow(mProgressDialog);
        }
    }

    protected void showFastSpeedDialog() {
        // Built once per long press. The not-focusable, not-touch-modal and not-touchable flags
        // let touches pass through to the player, so the finger lift still reaches touchSurfaceUp.
        if(fastSpeedDialog == null) {
            View localView = LayoutInflater.from(getActivityContext()).inflate(R.layout.simple_video_notice, null);
            fastSpeedView = localView.findViewById(R.id.exo_notice);
            fastSpeedDialog = new Dialog(getActivityContext(), R.style.video_style_dialog_notice);
            fastSpeedDialog.setContentView(localView);
            fastSpeedDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            fastSpeedDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            fastSpeedDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            fastSpeedDialog.getWindow().setLayout(getWidth(), getHeight());
            initWindow(fastSpeedDialog);
            // TOP gravity with x and y taken from getLocationOnScreen lays the dialog exactly over
            // this view at the same width and height.
            WindowManager.LayoutParams localLayoutParams = fastSpeedDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.TOP;
            localLayoutParams.width = getWidth();
            localLayoutParams.height = getHeight();
            int[] location = new int[2];
            getLocationOnScreen(location);
            localLayoutParams.x = location[0];
            localLayoutParams.y = location[1];
            fastSpeedDialog.getWindow().setAttributes(localLayoutParams);
        }
        if (!fastSpeedDialog.isShowing()) {
            fastSpeedDialog.show();
        }
        if (fastSpeedView != null) {
            // The one-decimal format turns 3f into 3.0 in the notice.
            fastSpeedView.setText(String.format("%.1f 倍速播放中", 3f));
        }
    }

    protected void dismissFastSpeedDialog() {
        if (fastSpeedDialog != null) {
            // The speed is reset only when a speed dialog exists, so a plain tap without a long
            // press leaves the speed alone.
            setSpeed(1);
            fastSpeedDialog.dismiss();
            fastSpeedDialog = null;
            fastSpeedView = null;
        }
    }


    @Override
    protected void touchDoubleUp(MotionEvent e) {
        int width = getWidth();
        // Edge zones are one sixth of the width each. For a width of 1200, taps left of 200 seek
        // back, taps right of 1000 seek forward, and the middle falls through to the base
        // double-tap handling.
        int left = width / 6;
        int right = width - left;
        if(e.getX() < left) {
            fastPositionJump(-10);
            showFastJumpNotice(-10);
        }
        else if(e.getX() > right) {
            fastPositionJump(10);
            showFastJumpNotice(10);
        }
        else {
            super.touchDoubleUp(e);
        }
    }

    private void fastPositionJump(long seconds) {
        long position = getGSYVideoManager().getCurrentPosition();
        long duration = getGSYVideoManager().getDuration();
        // Converts seconds to milliseconds. With position 95000, duration 100000 and +10, the
        // target 105000 is past the end and becomes 99000. With position 5000 and -10, the target
        // -5000 becomes 0.
        long delta = seconds * 1000;
        long finalDuration = position + delta;
        if(duration < finalDuration) {
            finalDuration = duration - 1000;
        }
        else if(finalDuration < 0) {
            finalDuration = 0;
            // A negative target during a forward jump, possible only with a negative position,
            // seeks to the jump size itself.
            if(seconds > 0) {
                finalDuration = delta;
            }
        }
        getGSYVideoManager().seekTo(finalDuration);
    }

    private void showFastJumpNotice(int gap) {
        // getNotice returns text only while the jump notice is showing, so a tap after it has
        // closed starts a fresh count from gap.
        String lastJump = getNotice();
        int totalJump;
        if(StringUtil.isNotEmpty(lastJump)) {
            // Tapping in the opposite direction to the shown notice restarts the count at the new
            // gap instead of netting the two.
            if (lastJump.contains("已快进") && gap < 0) {
                totalJump = gap;
                Timber.d("之前快进，现在快退, gap=%s", gap);
            }
            else if (lastJump.contains("已快退") && gap > 0) {
                totalJump = gap;
                Timber.d("之前快退，现在快进, gap=%s", gap);
            }
            else {
                // Strips both direction prefixes and the unit, leaving only the number. With
                // 已快退10秒 on screen and a gap of -10, the number 10 becomes -10 and the total
                // becomes -20.
                String lastJumpText = lastJump.replace("已快退", "").replace("秒", "").replace("已快进", "");
                if (StringUtil.isNotEmpty(lastJumpText)) {
                    try {
                        int lastJumpTime = Integer.parseInt(lastJumpText);
                        if (lastJumpTime != 0 && lastJump.contains("已快退")) {
                            lastJumpTime = -lastJumpTime;
                        }
                        totalJump = gap + lastJumpTime;
                    }
                    catch (NumberFormatException e) {
                        // Text that does not parse as a number is treated as having no earlier
                        // jump.
                        totalJump = gap;
                        e.printStackTrace();
                    }
                }
                else {
                    totalJump = gap;
                }
            }
        }
        else {
            totalJump = gap;
        }
        // A zero total shows nothing. Otherwise the sign chooses the prefix and the absolute value
        // is shown.
        if (totalJump != 0) {
            showFastJumpDialog((totalJump <= 0 ? "已快退" : "已快进") + Math.abs(totalJump) + "秒");
        }
    }


    protected Dialog fastJumpDialog;
    private TextView noticeView;
    /**
     * Time stamp of the latest notice shown; NoticeDismissTask compares against it to tell whether
     * a newer notice has replaced its own.
     */
    private long noticeClickTime;

    /**
     * Each notice posts one of these tasks. A later notice overwrites noticeClickTime, so older
     * tasks find a mismatch and do nothing, and the dialog closes 2000 ms after the last tap.
     */
    private class NoticeDismissTask implements Runnable {

        private final long createTime;

        public NoticeDismissTask(long createTime) {
            this.createTime = createTime;
        }

        @Override
        public void run() {
            if (noticeClickTime == createTime) {
                dismissFastJumpDialog();
            }
        }
    }

    protected void showFastJumpDialog(String noticeText) {
        // Built like the speed dialog: not focusable or touchable, sized and placed over this
        // view, and kept until dismissFastJumpDialog clears it.
        if(fastJumpDialog == null) {
            View localView = LayoutInflater.from(getActivityContext()).inflate(R.layout.simple_video_notice, null);
            noticeView = localView.findViewById(R.id.exo_notice);
            fastJumpDialog = new Dialog(getActivityContext(), R.style.video_style_dialog_notice);
            fastJumpDialog.setContentView(localView);
            fastJumpDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            fastJumpDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            fastJumpDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            fastJumpDialog.getWindow().setLayout(getWidth(), getHeight());
            initWindow(fastJumpDialog);
            WindowManager.LayoutParams localLayoutParams = fastJumpDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.TOP;
            localLayoutParams.width = getWidth();
            localLayoutParams.height = getHeight();
            int[] location = new int[2];
            getLocationOnScreen(location);
            localLayoutParams.x = location[0];
            localLayoutParams.y = location[1];
            fastJumpDialog.getWindow().setAttributes(localLayoutParams);
        }
        if (!fastJumpDialog.isShowing()) {
            fastJumpDialog.show();
        }
        if (noticeView != null) {
            noticeView.setText(noticeText);
            // The stamp and the delayed task share the same value, so only this task can close the
            // notice, unless another notice comes first.
            noticeClickTime = System.currentTimeMillis();
            noticeView.postDelayed(new NoticeDismissTask(noticeClickTime), 2000);
        }
    }

    protected void dismissFastJumpDialog() {
        if (fastJumpDialog != null) {
            fastJumpDialog.dismiss();
            fastJumpDialog = null;
            noticeView = null;
        }
    }

    /**
     * Returns null when the notice dialog is missing or hidden; showFastJumpNotice uses that to
     * tell a new run of taps from a continued one.
     */
    public String getNotice() {
        if (fastJumpDialog != null && fastJumpDialog.isShowing()) {
            if (noticeView != null && noticeView.getText() != null) {
                return noticeView.getText().toString();
            }
        }
        return null;
    }
}
