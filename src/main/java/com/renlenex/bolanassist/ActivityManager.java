package com.renlenex.bolanassist;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity that is on top, so code without an activity of its own can start screens
 * or show popups from it. App registers the instance as its lifecycle callbacks.
 */
public class ActivityManager implements Application.ActivityLifecycleCallbacks {
    public static ActivityManager instance = new ActivityManager();

    private WeakReference<Activity> current = new WeakReference<>(null);

    public static ActivityManager getInstance() {
        return instance;
    }

    /**
     * The last created or resumed activity that is not yet destroyed, or null.
     */
    public Activity getCurrentActivity() {
        return current.get();
    }

    private void setCurrent(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        setCurrent(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setCurrent(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }
}
