package com.renlenex.bolanassist.utils

import android.content.Context
import android.net.wifi.WifiManager

object IPUtils {
    /**
     * This device's address on its Wi-Fi network, which the receiver uses to reach the web server.
     * Without a Wi-Fi address (no Wi-Fi, or a host such as Robolectric) it is the loopback address,
     * so only this device itself is reached.
     */
    @JvmStatic
    fun getIP(context: Context): String {
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        @Suppress("DEPRECATION")
        val ip = wifi?.connectionInfo?.ipAddress ?: 0
        if (ip == 0) return "127.0.0.1"
        return "${ip and 0xff}.${ip shr 8 and 0xff}.${ip shr 16 and 0xff}.${ip shr 24 and 0xff}"
    }
}
