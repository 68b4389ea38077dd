// Part of the GSYVideoPlayer stand-in (com.shuyu.gsyvideoplayer), a library not served here. Own
// code, written from the project's calls.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.Window;

/** The default shared playback. */
public class GSYVideoManager extends GSYVideoBaseManager {
    /** Ids of the fullscreen and small-window player views this manager's views add. */
    public static final int FULLSCREEN_ID = View.generateViewId();
    public static final int SMALL_ID = View.generateViewId();

    private static GSYVideoManager videoManager;

    public static synchronized GSYVideoManager instance() {
        if (videoManager == null) videoManager = new GSYVideoManager();
        return videoManager;
    }

    /** Leaves the fullscreen player if one is shown; true when it did. */
    public static boolean backFromWindowFull(Context context) {
        return backFromWindowFull(context, FULLSCREEN_ID, instance());
    }

    /** Shared by managers that use their own fullscreen id. */
    public static boolean backFromWindowFull(Context context, int fullId, GSYVideoBaseManager manager) {
        Activity activity = scanForActivity(context);
        if (activity == null || activity.findViewById(Window.ID_ANDROID_CONTENT) == null) return false;
        View full = activity.findViewById(Window.ID_ANDROID_CONTENT).findViewById(fullId);
        if (full != null && manager.lastListener() != null) {
            manager.lastListener().onBackFullscreen();
            return true;
        }
        return false;
    }

    public static void releaseAllVideos() {
        if (instance().listener() != null) instance().listener().onCompletion();
        instance().releaseMediaPlayer();
    }

    public static Activity scanForActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
