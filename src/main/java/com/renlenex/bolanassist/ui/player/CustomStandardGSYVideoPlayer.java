/*
 * Extends the GSY standard player with a Media3 SubtitleView that draws ijk timed-text events, a
 * 2x speed mode on long-press, and 10-second seeking on double-taps near the edges. Subtitles
 * arrive through the IjkMediaPlayer's timed-text listener, which is pointed at whichever instance
 * is on screen: moved to the fullscreen copy on entry and back to this view on exit. Long-press
 * raises the speed and shows the speed dialog; on release the speed drops back to 1x only while
 * that dialog exists. Quick repeated double-taps in one direction add up into a running total,
 * shown in a notice that closes itself two seconds after its last update.
 */
package com.renlenex.bolanassist.ui.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.media3.common.text.Cue;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.SubtitleView;

import com.renlenex.bolanassist.R;
import com.renlenex.bolanassist.utils.StringUtil;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

/**
 * 自定义标准播放器
 * 1、支持长按屏幕倍速播放：长按2倍速，松手还原1倍速
 * 2、支持双击左右屏幕区域左右跳转：双击向左跳转10秒，双击向右跳转10秒
 */
public class CustomStandardGSYVideoPlayer extends StandardGSYVideoPlayer implements IMediaPlayer.OnTimedTextListener {
    /**
     * Assigned in init from the inflated layout; onTimedText checks it for null before setting
     * cues.
     */
    private SubtitleView mSubtitleView;

    public CustomStandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public CustomStandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public CustomStandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // The layout from getLayoutId must contain this view, or setStyle throws. The style draws
        // white text with a black outline and no background or window fill.
        mSubtitleView = findViewById(R.id.sub_title_view);
        mSubtitleView.setStyle(new CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_OUTLINE, Color.BLACK, null));
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_layout_subtitle_ijk;
    }

    /**
     * 全屏时将对应处理参数逻辑赋给全屏播放器
     */
    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The fullscreen player is a separate instance, so the timed-text listener is moved to it.
        // addTextOutput casts it to this class.
        GSYBaseVideoPlayer linkedCustomStandardGSYVideoPlayer = super.startWindowFullscreen(context, actionBar, statusBar);
        addTextOutput(linkedCustomStandardGSYVideoPlayer);
        return linkedCustomStandardGSYVideoPlayer;
    }

    /**
     * 退出全屏，主要用于返回处理逻辑
     */
    @Override
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
        // Clear the listener on the fullscreen instance's engine before pointing it back at this
        // view.
        removeTextOutput(gsyVideoPlayer);
        addTextOutput(this);
    }


    /**
     * Walks from the current player to its manager's IjkPlayerManager and then to its
     * IjkMediaPlayer. Each cast throws ClassCastException if the player is not this class or the
     * engine is not ijk.
     */
    public void addTextOutput(GSYBaseVideoPlayer gsyBaseVideoPlayer) {
        CustomStandardGSYVideoPlayer videoPlayer = (CustomStandardGSYVideoPlayer) gsyBaseVideoPlayer;
        ((IjkMediaPlayer) ((IjkPlayerManager) ((GSYVideoPlayer) videoPlayer.getCurrentPlayer()).getGSYVideoManager().getPlayer()).getMediaPlayer()).setOnTimedTextListener(videoPlayer);
    }

    private void removeTextOutput(GSYBaseVideoPlayer gsyBaseVideoPlayer) {
        ((IjkMediaPlayer) ((IjkPlayerManager) ((GSYVideoPlayer) ((CustomStandardGSYVideoPlayer) gsyBaseVideoPlayer).getCurrentPlayer()).getGSYVideoManager().getPlayer()).getMediaPlayer()).setOnTimedTextListener(null);
    }

    /**
     * Null text gives an empty list, which clears the SubtitleView. Any other text gives one cue,
     * with CRLF turned into LF and the result passed through StringUtil.trimBlanks.
     */
    private List<Cue> convertSubtitleToCueGroup(String code) {
        List<Cue> arrayList = new ArrayList<>();
        if (code == null) {
            return arrayList;
        }
        arrayList.add(new Cue.Builder().setText(StringUtil.trimBlanks(code.replace("\r\n", "\n"))).build());
        return arrayList;
    }

    @Override
    public void onTimedText(IMediaPlayer iMediaPlayer, IjkTimedText text) {
        if (mSubtitleView != null && text != null) {
            String sb = text.getText();
            // Text longer than 800 characters is ignored, so the previous cues stay on screen.
            // Null text falls through and clears them.
            if (StringUtils.isNotEmpty(sb)&&sb.length()>800) {
                return;
            }
            Timber.d("onTimedText: %s", sb);
            List<Cue> convertSubtitleToCueGroup = convertSubtitleToCueGroup(sb);
            mSubtitleView.setCues(convertSubtitleToCueGroup);
        }
    }

    /**
     * 长按屏幕时开启倍速播放
     */
    @Override
    protected void touchLongPress(MotionEvent e) {
        // Only dismissFastSpeedDialog restores 1x, so the dialog shown next is what lets the
        // release undo this speed.
        setSpeedPlaying(2.0f, true); // 设置2倍速播放，显示多倍播放提示框
        showFastSpeedDialog();
    }

    /**
     * 手指离开屏幕时判断并取消开启倍数
     */
    @Override
    protected void touchSurfaceUp() {
        super.touchSurfaceUp();
        // Resets the speed as well, but only if a long-press created the dialog, so an ordinary
        // tap release leaves the speed alone.
        dismissFastSpeedDialog();
    }

    @Override
    protected void showProgressDialog(float deltaX, String seekTime, long seekTimePosition, String totalTime, long totalTimeDuration) {
        super.showProgressDialog(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration);
        if (mProgressDialog != null) {
            // Gives the base progress dialog the same cutout and fullscreen layout as the custom
            // dialogs.
            initWindow(mProgressDialog);
        }
    }

    private void initWindow(Dialog dialog) {
        // The cutout mode needs API 28 (P). On older versions, or when there is no window, the
        // dialog is left unchanged.
        if (dialog.getWindow() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }


    /**
     * Non-null from a long-press until dismissFastSpeedDialog. Nulling it there makes the next
     * long-press build a fresh dialog.
     */
    protected Dialog fastSpeedDialog;
    private TextView fastSpeedView;

    /**
     * 显示倍速提示框
     */
    protected void showFastSpeedDialog() {
        // Built once per long-press and reused if the press fires again before release.
        if (fastSpeedDialog == null) {
            View localView = LayoutInflater.from(getActivityContext()).inflate(R.layout.simple_video_notice, null);
            fastSpeedView = localView.findViewById(R.id.exo_notice);
            fastSpeedDialog = new Dialog(getActivityContext(), R.style.video_style_dialog_notice);
            fastSpeedDialog.setContentView(localView);
            // Not focusable or touchable, so touches pass through to the player underneath and the
            // release still reaches touchSurfaceUp.
            fastSpeedDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            fastSpeedDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            fastSpeedDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            fastSpeedDialog.getWindow().setLayout(getWidth(), getHeight());
            initWindow(fastSpeedDialog);
            WindowManager.LayoutParams localLayoutParams = fastSpeedDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.TOP;
            localLayoutParams.width = getWidth();
            localLayoutParams.height = getHeight();
            int[] location = new int[2];
            // Lays the dialog exactly over the player's position and size on screen. TOP gravity
            // makes y count from the top edge.
            getLocationOnScreen(location);
            localLayoutParams.x = location[0];
            localLayoutParams.y = location[1];
            fastSpeedDialog.getWindow().setAttributes(localLayoutParams);
        }

        if (!fastSpeedDialog.isShowing()) {
            fastSpeedDialog.show();
        }
        if (fastSpeedView != null) {
            // The label is fixed at 2.0 to match the speed set in touchLongPress.
            fastSpeedView.setText(String.format("%.1f 倍速播放中", 2.0f));
        }

    }

    /**
     * 隐藏倍速提示框
     */
    protected void dismissFastSpeedDialog() {
        if (fastSpeedDialog != null) {
            // Runs before the dismiss so the speed returns to normal whenever the dialog existed.
            setSpeedPlaying(1.0f, true); // 设置1倍速播放，隐藏多倍播放提示框
            fastSpeedDialog.dismiss();
            fastSpeedDialog = null;
            fastSpeedView = null;
        }
    }


    /**
     * 双击左右屏幕时根据位置进行快进/快退操作
     */
    @Override
    protected void touchDoubleUp(MotionEvent motionEvent) {
        // The outer sixths of the width seek. For example, at width 1080 the edge is 180: x < 180
        // goes back, x > 900 goes forward, and any other x gets the base double-tap handling.
        int width = getWidth();
        int edgeWidth = width / 6;
        int rightEdgeStart = width - edgeWidth;
        if (motionEvent.getX() < edgeWidth) {
            fastPositionJump(-10);
            showFastJumpNotice(-10);
        } else if (motionEvent.getX() > rightEdgeStart) {
            fastPositionJump(10);
            showFastJumpNotice(10);
        } else {
            super.touchDoubleUp(motionEvent);
        }
    }

    /**
     * Works in milliseconds. Example: duration 60000, position 55000, +10 s gives a target of
     * 65000, which is past the end, so it seeks to 59000. At 30000 with -10 s it seeks to 20000.
     */
    private void fastPositionJump(long seconds) {
        long currentPosition = getGSYVideoManager().getCurrentPosition();
        long jumpOffset = seconds * 1000;
        long targetPosition = currentPosition + jumpOffset;
        if (getGSYVideoManager().getDuration() < targetPosition) {
            currentPosition = getGSYVideoManager().getDuration() - 1000;
            //已大于等于结束，不再快进
        } else if (targetPosition < 0) {
            // A target below zero seeks to the offset for a forward jump and to 0 for a backward
            // one. For example, at 4000 ms, -10 s seeks to 0.
            currentPosition = seconds > 0 ? jumpOffset : 0;
        } else {
            //执行快进或后退
            currentPosition = targetPosition;
        }
        getGSYVideoManager().seekTo(currentPosition);
    }

    private void showFastJumpNotice(int gap) {
        // A visible notice holds the previous total. Continuing in the same direction adds to it;
        // reversing direction only logs and starts a new count from gap.
        String notice = getNotice();
        if (StringUtil.isNotEmpty(notice)) {
            if (notice.contains("已快进") && gap < 0) {
                Timber.d("之前快进，现在快退, gap=%s", gap);
            } else if (notice.contains("已快退") && gap > 0) {
                Timber.d("之前快退，现在快进, gap=%s", gap);
            } else {
                // Strips the forward, back and seconds labels, leaving the bare number of the
                // earlier total, e.g. 10 from the forward-10-seconds text. A further +10 then
                // makes 20.
                String replace = notice.replace("已快退", "").replace("秒", "").replace("已快进", "");
                if (StringUtil.isNotEmpty(replace)) {
                    try {
                        int parseInt = Integer.parseInt(replace);
                        if (parseInt != 0) {
                            if (notice.contains("已快退")) {
                                parseInt = -parseInt;
                            }
                            gap += parseInt;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // A total that cancels to 0 shows nothing, and any existing notice is left to expire.
        if (gap != 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(gap > 0 ? "已快进" : "已快退");
            sb.append(Math.abs(gap));
            sb.append("秒");
            showFastJumpDialog(sb.toString());
        }
    }


    protected Dialog fastJumpDialog;
    private TextView noticeView;
    /**
     * Time of the latest notice update, used as a token so only the newest scheduled task closes
     * the dialog.
     */
    private long noticeClickTime;

    /**
     * 显示快进提示框
     */
    protected void showFastJumpDialog(String message) {
        if (fastJumpDialog == null) {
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
            noticeView.setText(message);
            // Each update restarts the two-second countdown. A task posted by an earlier update
            // sees a different time and does nothing.
            noticeClickTime = System.currentTimeMillis();
            // 2秒后自动关闭提示
            noticeView.postDelayed(new NoticeDismissTask(noticeClickTime), 2000);
        }

    }

    /**
     * 隐藏快进提示框
     */
    protected void dismissFastJumpDialog() {
        if (fastJumpDialog != null) {
            fastJumpDialog.dismiss();
            // Cleared so the next notice rebuilds the dialog and getNotice returns null until
            // then.
            fastJumpDialog = null;
            noticeView = null;
        }
    }

    /**
     * Carries the time of the update that scheduled it and closes the dialog only if no later
     * update has changed that time.
     */
    private class NoticeDismissTask implements Runnable {
        private final long createTime;

        public NoticeDismissTask(long createTime) {
            this.createTime = createTime;
        }

        @Override
        public void run() {
            // 期间没有新的提示时才关闭
            if (noticeClickTime == createTime) {
                dismissFastJumpDialog();
            }
        }
    }

    /**
     * Returns the notice text only while the jump dialog is showing, otherwise null.
     * showFastJumpNotice relies on this to merge consecutive jumps.
     */
    public String getNotice() {
        if (fastJumpDialog != null && fastJumpDialog.isShowing()) {
            if (noticeView != null) {
                CharSequence text = noticeView.getText();
                if (text != null) {
                    return text.toString();
                }
            }
        }
        return null;
    }

}
