/*
 * Serves files from the video folder under a root directory over HTTP on port 54321, through one
 * shared manager instance. startServer builds a FileServer on the device's Wi-Fi address, or on
 * every interface when the context is null, and starts it on a daemon thread. stopServer stops the
 * server and drops it, so the next start builds a new one. Both methods are synchronized on the
 * single manager.
 */
package com.renlenex.bolanassist.webserver

import android.content.Context
import com.renlenex.bolanassist.utils.IPUtils
import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.io.FileInputStream
import java.net.URLConnection

/**
 * The HTTP server that hands picked files to the receiver: `<root>/video/<name>` is served at
 * `http://<device ip>:54321/video/<url-encoded name>`.
 */
class WebServerManager private constructor() {

    companion object {
        const val PORT = 54321
        private val manager = WebServerManager()

        @JvmStatic
        fun instance() = manager
    }

    private var server: FileServer? = null

    /** Starts the server once; later calls while it runs change nothing. */
    @Synchronized
    fun startServer(context: Context?, rootDir: String) {
        if (server?.isAlive == true) return
        val host = context?.let { IPUtils.getIP(it) }
        server = FileServer(host, File(rootDir)).apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, true) }
    }

    @Synchronized
    fun stopServer() {
        server?.stop()
        server = null
    }

    private class FileServer(host: String?, private val root: File) : NanoHTTPD(host, PORT) {
        override fun serve(session: IHTTPSession): Response {
            val videoDir = File(root, "video")
            val name = session.uri.removePrefix("/video/")
            val file = File(videoDir, name)
            // Only files directly inside video are served. "/video/a.mp4" maps to
            // root/video/a.mp4, while "/video/x/a.mp4", a folder, or a name whose canonical parent
            // lies elsewhere gets 404.
            if (!session.uri.startsWith("/video/") || !file.isFile || file.parentFile?.canonicalPath != videoDir.canonicalPath) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found")
            }
            val mime = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
            return newFixedLengthResponse(Response.Status.OK, mime, FileInputStream(file), file.length())
        }
    }
}
