/*
 * Drives magnet playback through one lazily created TSEngine. startParse either reopens the player
 * for the same unfinished url or resets play state, starts the foreground service, stops the prior
 * task and asks the engine to parse. lastParseUrl is the shared state, cleared by stopTask and
 * release. Status queries go to the engine, and the cache helpers size and empty the magnet folder
 * under the app root dir.
 */
package com.renlenex.bolanassist.ui.thunder

import android.content.Context
import com.renlenex.bolanassist.App
import com.renlenex.bolanassist.utils.FileUtil
import com.renlenex.bolanassist.utils.ToastMgr
import com.renlenex.bolanassist.utils.UriUtils
import java.io.File

object ThunderManager {

    /**
     * An empty value means no current task, so the resume check in startParse cannot match until a
     * new url is recorded.
     */
    private var lastParseUrl = ""

    private val tsEngine: TSEngine by lazy {
        TSEngine()
    }

    fun startParse(context: Context, url: String) {
        // Same magnet still playable: resume the player instead of parsing again
        if (url == lastParseUrl && playUrl.isNotEmpty() && !isDownloadFinished()) {
            startPlayer(context, playName, playUrl, playFilePath)
            return
        }
        // While these are empty, a repeat call with the same url parses again instead of resuming.
        playName = ""
        playUrl = ""
        App.instance().startMagnetForegroundService(context)
        // stopTask() resets lastParseUrl, so the new url must be recorded after it, or the resume
        // check above would never match.
        stopTask()
        lastParseUrl = url

        // The lambda captures this call's context, so the engine sees the latest caller's context.
        tsEngine.setContextProvider { context }
        tsEngine.initConfig()
        ToastMgr.shortCenter(context, "磁链解析中，请稍候")
        tsEngine.parse(url)

    }

    /**
     * A finished download also counts as working.
     */
    fun isWorking(): Boolean {
        if (isDownloadFinished()) {
            return true
        }
        return tsEngine.isDownloading()
    }

    fun isDownloadFinished(): Boolean {
        return tsEngine.isDownloadFinished()
    }

    val downloaded: String get() = tsEngine.getProgress()

    fun stopTask() {
        tsEngine.stopTask()
        lastParseUrl = ""
    }

    /**
     * Stops the task and deletes its files.
     */
    fun release() {
        tsEngine.release()
        lastParseUrl = ""
    }

    fun getCacheSize(): String {
        // With a root dir of /r and "/" as separator, this is /r/magnet.
        val cacheDir = File("${UriUtils.getRootDir(App.instance())}${File.separator}magnet")
        if (!cacheDir.exists()) {
            // A missing folder yields an empty string, not a formatted zero size.
            return ""
        }
        val size = FileUtil.getFolderSize(cacheDir)
        return FileUtil.getFormatedFileSize(size)
    }

    fun clearCache() {
        val cacheDir = File("${UriUtils.getRootDir(App.instance())}${File.separator}magnet")
        // Only the folder's contents are removed; listFiles gives null for a missing folder, so
        // nothing runs then.
        cacheDir.listFiles()?.forEach { file ->
            try {
                if (file.isDirectory) {
                    FileUtil.deleteDirs(file.absolutePath)
                } else {
                    file.delete()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

fun setThunderPlay(play: Boolean) {
    thunderPlay = play
}
