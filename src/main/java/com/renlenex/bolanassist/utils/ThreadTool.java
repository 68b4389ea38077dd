/*
 * Moves work off or onto the main thread. executeNewTask hands it to one shared cached pool, which
 * reuses idle threads and creates more when needed, and runOnUI delivers it to the main looper.
 */
package com.renlenex.bolanassist.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadTool {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void executeNewTask(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /**
     * Runs at once when already on the main thread, otherwise posts to it.
     */
    public static void runOnUI(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
