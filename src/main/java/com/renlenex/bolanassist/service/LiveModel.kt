package com.renlenex.bolanassist.service

import android.content.Context
import android.os.Handler
import com.renlenex.bolanassist.service.model.LiveItem
import com.renlenex.bolanassist.utils.ScanDeviceUtil
import okhttp3.Request
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Live-source lists as the check screen reads them: "名称,地址" lines, bare addresses, and
 * "分组,#genre#" lines that start a group.
 */
object LiveModel {

    /**
     * Hands cb the groups of the text, each with its channels as children (a group without a
     * name holds the channels before the first "#genre#" line). Groups without a channel are left
     * out, so an empty list means the text has no channel.
     */
    fun parseContent(text: String, cb: (ArrayList<LiveItem>) -> Unit) {
        val groups = ArrayList<LiveItem>()
        var group = LiveItem(children = ArrayList())
        for (raw in text.lines()) {
            val line = raw.trim()
            val comma = line.indexOf(',')
            if (comma >= 0 && line.substring(comma + 1).trim() == "#genre#") {
                if (group.children!!.isNotEmpty()) groups.add(group)
                group = LiveItem(line.substring(0, comma).trim(), children = ArrayList())
            } else if (comma >= 0 && line.substring(comma + 1).contains("://")) {
                group.children!!.add(LiveItem(line.substring(0, comma).trim(), line.substring(comma + 1).trim()))
            } else if (comma < 0 && line.contains("://")) {
                group.children!!.add(LiveItem(url = line))
            }
        }
        if (group.children!!.isNotEmpty()) groups.add(group)
        cb(groups)
    }

    /**
     * Checks every channel address at once on `threads` threads, each with `timeout` seconds.
     * progress gets the number of addresses still to check; result gets the text of the groups
     * with only the channels that answered. Both run on the main thread.
     */
    fun checkChannels(
        ctx: Context,
        channels: List<LiveItem>,
        threads: Int,
        timeout: Int,
        progress: (Int) -> Unit,
        result: (String) -> Unit
    ) {
        val main = Handler(ctx.mainLooper)
        val all = channels.flatMap { it.children.orEmpty() }
        val alive = BooleanArray(all.size)
        val left = AtomicInteger(all.size)
        val client = ScanDeviceUtil.okHttpClient.newBuilder()
            .connectTimeout(timeout.toLong(), TimeUnit.SECONDS)
            .readTimeout(timeout.toLong(), TimeUnit.SECONDS)
            .callTimeout(timeout.toLong(), TimeUnit.SECONDS)
            .build()
        val pool = Executors.newFixedThreadPool(threads.coerceAtLeast(1))
        main.post { progress(all.size) }
        all.forEachIndexed { i, item ->
            pool.execute {
                alive[i] = try {
                    val url = item.url!!
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        client.newCall(Request.Builder().get().url(url).build()).execute()
                            .use { it.isSuccessful }
                    } else {
                        val uri = URI(url)
                        Socket().use { it.connect(InetSocketAddress(uri.host, uri.port), timeout * 1000) }
                        true
                    }
                } catch (e: Exception) {
                    false
                }
                val n = left.decrementAndGet()
                main.post { progress(n) }
                if (n == 0) {
                    pool.shutdown()
                    val text = buildResult(channels, alive)
                    main.post { result(text) }
                }
            }
        }
        if (all.isEmpty()) {
            pool.shutdown()
            main.post { result("") }
        }
    }

    private fun buildResult(groups: List<LiveItem>, alive: BooleanArray): String {
        val sb = StringBuilder()
        var i = 0
        for (group in groups) {
            val live = group.children.orEmpty().filter { alive[i++] }
            if (live.isEmpty()) continue
            if (group.name != null) sb.append(group.name).append(",#genre#\n")
            for (item in live) {
                if (item.name != null) sb.append(item.name).append(',')
                sb.append(item.url).append('\n')
            }
        }
        return sb.toString().trimEnd()
    }
}
