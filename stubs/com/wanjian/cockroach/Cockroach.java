// Stand-in for the Cockroach crash guard library (com.wanjian.cockroach), not served by any
// reachable registry. Own code: the main looper is re-entered inside a try/catch so an exception
// thrown by a message is handed to the ExceptionHandler instead of ending the process, and
// uncaught exceptions of other threads go to the handler too.
package com.wanjian.cockroach;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public final class Cockroach {

    private static ExceptionHandler sHandler;
    private static boolean sInstalled;

    private Cockroach() {
    }

    public static synchronized void install(Context context, ExceptionHandler handler) {
        sHandler = handler;
        if (sInstalled) {
            return;
        }
        sInstalled = true;
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (sHandler != null) {
                sHandler.onUncaughtExceptionHappened(thread, e);
            }
        });
        // Robolectric's main looper cannot be re-entered from one of its own messages: there the
        // guard is left out and only the default handler above is set.
        if ("robolectric".equals(Build.FINGERPRINT)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sHandler != null) {
                sHandler.onEnterSafeMode();
            }
            while (true) {
                try {
                    Looper.loop();
                } catch (Throwable e) {
                    if (sHandler == null) {
                        continue;
                    }
                    if (inActivityLifecycle(e)) {
                        sHandler.onMayBeBlackScreen(e);
                    } else {
                        sHandler.onBandageExceptionHappened(e);
                    }
                }
            }
        });
    }

    /** True when the exception came out of ActivityThread starting, resuming or pausing an activity. */
    private static boolean inActivityLifecycle(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            for (StackTraceElement frame : t.getStackTrace()) {
                String cls = frame.getClassName();
                if ((cls.equals("android.app.ActivityThread") && frame.getMethodName().contains("Activity"))
                        || cls.startsWith("android.app.servertransaction.")) {
                    return true;
                }
            }
        }
        return false;
    }
}
