/*
 * Shows toasts through one show method, which each public variant calls with its own length and
 * gravity.
 */
package com.renlenex.bolanassist.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short and long toasts. Calls from other threads are posted to the main thread; a null context
 * shows nothing.
 */
public class ToastMgr {

    public static void shortBottomCenter(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    public static void shortCenter(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    public static void longCenter(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG, Gravity.CENTER);
    }

    private static void show(Context context, String msg, int duration, int gravity) {
        if (context == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The posted call enters show again on the main thread, where the thread check passes
            // and the toast is built. The caller returns before the toast appears.
            new Handler(Looper.getMainLooper()).post(() -> show(context, msg, duration, gravity));
            return;
        }
        Toast toast = Toast.makeText(context.getApplicationContext(), msg, duration);
        // Centered toasts get no offset. Any other gravity, such as shortBottomCenter's BOTTOM |
        // CENTER_HORIZONTAL, is raised 150 pixels from the bottom edge.
        toast.setGravity(gravity, 0, gravity == Gravity.CENTER ? 0 : 150);
        toast.show();
    }
}
