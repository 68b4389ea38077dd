// Stand-in for the cast receiver, another device on the network that the cast tab (LiveView)
// talks to. It answers the receiver's API on 127.0.0.1 and keeps what it was sent:
//   GET  /api/sub/get  -> the live-source address it holds (plain text)
//   POST /api/sub/set  {"url":…}                      -> holds that address, answers "ok"
//   POST /api/play     {"name":…,"url":…,"subtitle":…} -> keeps the request, answers "ok"
// Started by the tests and by the start command; `main` starts it alone.
package castreceiver

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.renlenex.bolanassist.utils.ScanDeviceUtil
import fi.iki.elonen.NanoHTTPD
import java.util.concurrent.CopyOnWriteArrayList

class CastReceiver(port: Int = ScanDeviceUtil.PORT) : NanoHTTPD("127.0.0.1", port) {

    @Volatile
    var subUrl: String = ""

    /** Every /api/play request, oldest first. */
    val played = CopyOnWriteArrayList<JSONObject>()

    override fun serve(session: IHTTPSession): Response {
        return when (session.uri) {
            "/api/sub/get" -> text(subUrl)
            "/api/sub/set" -> {
                subUrl = body(session).getString("url") ?: ""
                text("ok")
            }
            "/api/play" -> {
                played.add(body(session))
                text("ok")
            }
            else -> newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found")
        }
    }

    private fun body(session: IHTTPSession): JSONObject {
        val length = session.headers["content-length"]?.toIntOrNull() ?: 0
        val bytes = ByteArray(length)
        var read = 0
        while (read < length) {
            val n = session.inputStream.read(bytes, read, length - read)
            if (n < 0) break
            read += n
        }
        return JSON.parseObject(String(bytes, Charsets.UTF_8)) ?: JSONObject()
    }

    private fun text(s: String) = newFixedLengthResponse(Response.Status.OK, "text/plain; charset=utf-8", s)

    fun startReceiver(): CastReceiver = apply { start(SOCKET_READ_TIMEOUT, true) }
}

fun main() {
    CastReceiver().startReceiver()
    println("cast receiver stand-in on http://127.0.0.1:${ScanDeviceUtil.PORT}")
    Thread.currentThread().join()
}
