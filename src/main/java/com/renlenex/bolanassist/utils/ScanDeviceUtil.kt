package com.renlenex.bolanassist.utils

import android.os.Handler
import android.os.Looper
import com.renlenex.bolanassist.ActivityManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Looks for the cast receiver on this device's network: every address of the device's /24
 * network is asked for the receiver's API (/api/sub/get on [PORT]). The first that answers is
 * handed to success as its base address "http://ip:PORT"; fail runs when none answers. On the
 * loopback address (see [IPUtils.getIP]) only this device itself is asked. The scan starts from
 * the current screen; both callbacks run on the main thread.
 */
class ScanDeviceUtil(private val success: (String) -> Unit, private val fail: () -> Unit) {

    companion object {
        /** The port the receiver's API listens on. */
        const val PORT = 9978

        val okHttpClient: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()

        private val scanClient: OkHttpClient by lazy {
            okHttpClient.newBuilder()
                .connectTimeout(1, TimeUnit.SECONDS)
                .readTimeout(2, TimeUnit.SECONDS)
                .build()
        }

        private val calls = CopyOnWriteArrayList<Call>()

        /** Stops every probe of a running scan; its callbacks are then not called. */
        fun cancelAll() {
            calls.forEach { it.cancel() }
            calls.clear()
        }
    }

    private val main = Handler(Looper.getMainLooper())

    fun scan() {
        val ip = IPUtils.getIP(ActivityManager.getInstance().currentActivity)
        val hosts = if (ip.startsWith("127.")) listOf(ip)
        else (1..254).map { ip.substringBeforeLast('.') + "." + it }
        val found = AtomicBoolean(false)
        val pending = AtomicInteger(hosts.size)
        for (host in hosts) {
            val base = "http://$host:$PORT"
            val call = scanClient.newCall(Request.Builder().get().url("$base/api/sub/get").build())
            calls.add(call)
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    done(call, false)
                }

                override fun onResponse(call: Call, response: Response) {
                    response.close()
                    done(call, response.isSuccessful)
                }

                private fun done(call: Call, ok: Boolean) {
                    if (call.isCanceled()) return
                    if (ok && found.compareAndSet(false, true)) {
                        cancelAll()
                        main.post { success(base) }
                    } else if (pending.decrementAndGet() == 0 && !found.get()) {
                        main.post { fail() }
                    }
                }
            })
        }
    }
}
