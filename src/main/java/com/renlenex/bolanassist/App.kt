/*
 * Holds the one application instance in a static field from onCreate onward, registers an activity
 * lifecycle tracker, and installs crash handling. It also starts and stops two foreground
 * services. CrashHandler is set as the default handler first, and then Cockroach is installed on
 * top of it. For both uncaught and bandaged exceptions, the throwable is saved to a file, and a
 * toast is posted to the main looper only when the save succeeds. killProcess stops both services
 * before it kills the current pid.
 */
package com.renlenex.bolanassist

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Process
import com.renlenex.bolanassist.ui.service.DlanForegroundService
import com.renlenex.bolanassist.ui.service.MagnetForegroundService
import com.renlenex.bolanassist.utils.CrashHandler
import com.renlenex.bolanassist.utils.ToastMgr
import com.wanjian.cockroach.Cockroach
import com.wanjian.cockroach.ExceptionHandler
import timber.log.Timber

class App : Application() {
    companion object {
        @SuppressLint("StaticFieldLeak")
        var application: App? = null
        /**
         * Throws NullPointerException if it is called before onCreate has assigned application.
         */
        fun instance(): App = application!!
        fun killProcess() {
            killProcess(application)
        }
        /**
         * The context argument is ignored and the stored application stops the services. Failures
         * are only printed, so the process kill on the next lines still happens.
         */
        fun killProcess(context : Context?) {
            try {
                application?.stopDlanForegroundService()
                application?.stopMagnetForegroundService()
            }catch (e : Exception) {
                e.printStackTrace()
            }
            Process.killProcess(Process.myPid())
        }
    }
    override fun onCreate() {
        super.onCreate()
        // Assigned before the lifecycle and crash registrations, so code reached from them can
        // already call instance().
        application = this
        registerActivityLifecycleCallbacks(ActivityManager.getInstance())
        installCrashHandler()
    }

    private fun installCrashHandler() {
        try {
            //本地日志
            CrashHandler.getInstance().initDefaultHandler(this)
            // Installed after the CrashHandler default handler is registered. Every callback below
            // goes through the same CrashHandler singleton.
            Cockroach.install(this, object : ExceptionHandler() {
                override fun onUncaughtExceptionHappened(thread: Thread, throwable: Throwable?) {
                    Timber.e(throwable, "--->onUncaughtExceptionHappened:$thread<---")
                    //不在主线程中执行,提示需切换到主线程
                    if (CrashHandler.getInstance().saveCatchInfo2File(throwable)) {
                        // A toast must be shown on the main looper, so the toast is posted there
                        // whichever thread reported the crash.
                        Handler(Looper.getMainLooper()).post {
                            ToastMgr.shortBottomCenter(
                                applicationContext,
                                "检测到异常崩溃信息，已记录崩溃日志"
                            )
                        }
                    }
                }

                override fun onBandageExceptionHappened(throwable: Throwable?) {
                    if (CrashHandler.getInstance().saveCatchInfo2File(throwable)) {
                        Handler(Looper.getMainLooper()).post {
                            ToastMgr.shortBottomCenter(
                                applicationContext,
                                "检测到异常崩溃信息，已记录崩溃日志"
                            )
                        }
                    }
                }

                // Entering safe mode does nothing.
                override fun onEnterSafeMode() {

                }

                override fun onMayBeBlackScreen(e: Throwable?) {
                    // The failure is reported against the main looper's thread rather than the
                    // thread that caught it.
                    val thread: Thread = Looper.getMainLooper().thread
                    CrashHandler.getInstance().crashMySelf(thread, e)
                }
            })
        } catch (e: Throwable) {
            // If installation fails, the error is only printed and the app runs without that
            // handler.
            e.printStackTrace()
        }
    }

    @Suppress("unused")
    fun startDlanForegroundService(context: Context) {
        try {
            // A running instance is stopped first, so each call issues a fresh start.
            stopDlanForegroundService()
            startService(Intent(context, DlanForegroundService::class.java))
        }catch (e : Exception) {
            e.printStackTrace()
        }
    }

    @Suppress("unused")
    fun stopDlanForegroundService() {
        try {
            // Uses the stored application rather than a caller-supplied context.
            stopService(Intent(application, DlanForegroundService::class.java))
        }catch (e : Exception) {
            e.printStackTrace()
        }
    }

    @Suppress("unused")
    fun startMagnetForegroundService(context: Context) {
        try {
            stopMagnetForegroundService()
            startService(Intent(context, MagnetForegroundService::class.java))
        }catch (e : Exception) {
            e.printStackTrace()
        }
    }

    @Suppress("unused")
    fun stopMagnetForegroundService() {
        try {
            stopService(Intent(application, MagnetForegroundService::class.java))
        }catch (e : Exception) {
            e.printStackTrace()
        }
    }
}
