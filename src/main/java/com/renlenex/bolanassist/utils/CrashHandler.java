/*
 * Process-wide singleton that initDefaultHandler installs as the default uncaught exception
 * handler. On a crash it first writes a log with the time, app version, device and stack trace to
 * the crash folder under the root directory. It then hands the error to the handler that was
 * installed before it. If there was none, it kills the process.
 */
package com.renlenex.bolanassist.utils;

import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.renlenex.bolanassist.BuildConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes uncaught exceptions to <root>/crash/crash-<time>.log, then hands them on to the handler
 * that was installed before, so the app still crashes.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void initDefaultHandler(Context context) {
        // The application context is kept so no Activity is held for the life of the process. The
        // given context is used when there is no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Without this guard, a second call would save this handler as the previous one, and
        // crashMySelf would then call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The log is written first, and its failure does not stop the hand-off to the previous
        // handler.
        saveCatchInfo2File(throwable);
        crashMySelf(thread, throwable);
    }

    /**
     * Returns true when the log file was written.
     */
    public boolean saveCatchInfo2File(Throwable throwable) {
        // Before initDefaultHandler has run, context is null and nothing is written.
        if (throwable == null || context == null) {
            return false;
        }
        try {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            printWriter.println("time: " + time);
            printWriter.println("version: " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")");
            printWriter.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
            printWriter.println();
            throwable.printStackTrace(printWriter);
            // Closing flushes the printed text into the StringWriter before it is read below.
            printWriter.close();

            File dir = new File(UriUtils.getRootDir(context) + File.separator + "crash");
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            // Milliseconds in the name give two crashes in the same second separate files.
            String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.CHINA).format(new Date()) + ".log";
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write(writer.toString().getBytes(StandardCharsets.UTF_8));
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Lets the previous default handler end the process; kills it when there is none.
     */
    public void crashMySelf(Thread thread, Throwable throwable) {
        // The previous handler always receives a non-null error.
        Throwable error = throwable != null ? throwable : new RuntimeException("crash");
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, error);
        } else {
            Process.killProcess(Process.myPid());
            // Runs only if killProcess has not already ended the process. It exits with status 10.
            System.exit(10);
        }
    }
}
