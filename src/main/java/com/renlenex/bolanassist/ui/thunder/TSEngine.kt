/*
 * Streams a magnet through one TorrentStreamServer at a time, which downloads into the magnet
 * folder under the root directory. parse stops any earlier task, then starts a new server. The
 * server's callbacks update the volatile progress and state, and on the main thread they either
 * open the player or report an error. Each callback compares the server field with its own task,
 * so callbacks from a stopped or replaced server are ignored. stopTask resets all state, and
 * release also deletes the last streamed file.
 */
package com.renlenex.bolanassist.ui.thunder

import android.os.Handler
import android.os.Looper
import com.github.zallenix.torrentstreamserver.TorrentStreamServer
import com.renlenex.bolanassist.App
import com.renlenex.bolanassist.utils.FileUtil
import com.renlenex.bolanassist.utils.ToastMgr
import com.renlenex.bolanassist.utils.UriUtils
import java.io.File

/**
 * The torrent-stream engine: downloads a magnet into <root>/magnet and opens the player on the
 * local stream address as soon as the first bytes are in.
 */
class TSEngine : TorrentEngine() {
    /**
     * Each read creates a new Handler, and every one of them is bound to the main looper.
     */
    private val main get() = Handler(Looper.getMainLooper())
    /**
     * Volatile so the identity checks in the listener see the latest task, whichever thread they
     * run on.
     */
    @Volatile private var server: TorrentStreamServer? = null
    private var file: File? = null
    @Volatile private var downloading = false
    @Volatile private var finished = false
    @Volatile private var progress = ""

    override fun initEngine() {
        File(UriUtils.getRootDir(contextProvider.get()), "magnet").mkdirs()
    }

    override fun initConfig() {
        initEngine()
    }

    /** "downloaded/total", e.g. "1.20MB/3.00MB"; empty when there is no task. */
    override fun getProgress(): String = progress

    override fun isDownloadFinished(): Boolean = finished

    override fun isDownloading(): Boolean = downloading

    override fun parse(magnetUrl: String): Boolean {
        stopTask()
        downloading = true
        // lateinit lets the listener refer to the server it belongs to before the constructor has
        // returned.
        lateinit var task: TorrentStreamServer
        task = TorrentStreamServer(File(UriUtils.getRootDir(contextProvider.get()), "magnet"),
            object : TorrentStreamServer.Listener {
                override fun onStreamReady(name: String, file: File, url: String) {
                    main.post {
                        // Posted to the main thread, so stopTask or a new parse may have replaced
                        // the server by the time this runs. In that case nothing opens.
                        if (server !== task) return@post
                        this@TSEngine.file = file
                        startPlayer(contextProvider.get(), name, url, file.absolutePath)
                    }
                }

                override fun onStreamProgress(downloaded: Long, total: Long) {
                    if (server !== task) return
                    // For example, 1258291 bytes of 3145728 gives "1.20MB/3.00MB".
                    progress = FileUtil.getFormatedFileSize(downloaded) + "/" + FileUtil.getFormatedFileSize(total)
                }

                override fun onStreamFinished(file: File) {
                    if (server !== task) return
                    finished = true
                    downloading = false
                }

                override fun onStreamError(message: String) {
                    main.post {
                        if (server !== task) return@post
                        downloading = false
                        // A failed parse also stops the magnet foreground service and tells the
                        // user why.
                        App.instance().stopMagnetForegroundService()
                        ToastMgr.shortCenter(contextProvider.get(), "磁链解析失败：$message")
                    }
                }
            })
        // The server is assigned before startStream, so callbacks fired from the start already
        // pass the identity check.
        server = task
        task.startStream(magnetUrl)
        return true
    }

    override fun stopTask() {
        server?.stopStream()
        // Clearing the field makes late callbacks from the old server fail their identity check.
        server = null
        downloading = false
        finished = false
        progress = ""
    }

    /** Stops the task and deletes what it downloaded. */
    override fun release() {
        stopTask()
        // file is set only once the stream is ready. A release before that deletes nothing.
        file?.delete()
        file = null
    }
}
