/*
 * Runs a once-per-second polling loop in the given scope that turns the download state in
 * ThunderManager into UI state. While a download is running, it posts sticky progress events. When
 * the download finishes, it stops the foreground service once per file path and may copy the file.
 * Each pass also sets the progress text and the play address, and moves any pending monitor
 * address into the text field. The loop ends only when the scope is cancelled.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

import com.renlenex.bolanassist.App
import com.renlenex.bolanassist.ui.events.MagnetDownloadProgress
import com.renlenex.bolanassist.ui.thunder.playFilePath
import com.renlenex.bolanassist.ui.thunder.playName
import com.renlenex.bolanassist.ui.thunder.playUrl
import com.renlenex.bolanassist.ui.thunder.thunderPlay
import com.renlenex.bolanassist.ui.thunder.ThunderManager
import com.renlenex.bolanassist.utils.PreferenceMgr

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

class MagnetWatchLauncher(
    private val scope: CoroutineScope,
    private val context: Context,
    private val copyLoading: MutableState<Boolean>,
    private val progress: MutableState<String>,
    private val playAddress: MutableState<String>,
    private val focusRequester: FocusRequester,
    private val addressState: MutableState<TextFieldValue>,
) {
    fun start() {
        scope.launch {
            // Poll the download state once per second
            while (isActive) {
                // Declared var because, once the download finishes, it is cut down to its last
                // path segment for display.
                var mDownloading = ThunderManager.downloaded
                val downloadFinished = ThunderManager.isDownloadFinished()
                if (mDownloading.isNotEmpty()) {
                    if (!downloadFinished) {
                        // Removing the path while the download runs lets the finish handling run
                        // again for the same path if it is downloaded anew.
                        magnetCopyStore.remove(playFilePath)
                        EventBus.getDefault().postSticky(MagnetDownloadProgress(mDownloading))
                    } else {
                        // The store acts as a once-only guard, so the service stop and copy happen
                        // a single time per finished path rather than on every tick.
                        if (!magnetCopyStore.contains(playFilePath)) {
                            magnetCopyStore.add(playFilePath)
                            App.instance().stopMagnetForegroundService()
                            // When "playNoSave" is true, a file played through the thunder player
                            // is not copied; otherwise it is copied.
                            val playNoSave = PreferenceMgr.getBoolean(context, "playNoSave", true)
                            // true 不转存播放
                            if (!thunderPlay || !playNoSave) copyMagnetFile(context, playFilePath, copyLoading)
                        }
                    }
                }
                // For example "dir/sub/movie.mp4" becomes "movie.mp4" after splitting on "/".
                val magnetProgress = if (mDownloading.isNotEmpty() && downloadFinished) {
                    val tmp = mDownloading.split("/")
                    mDownloading = tmp[tmp.size - 1]
                    if (copyLoading.value) "缓存完成，转存中" else "缓存完成"
                } else "缓存进度"
                // There is no progress text when nothing is downloading or when a finished
                // download has no copy pending. Otherwise it shows the status, the download text
                // and the local file name.
                progress.value = if (mDownloading.isEmpty()) {
                    playAddress.value = ""
                    ""
                } else if (magnetProgress.startsWith("缓存完成") && !copyLoading.value) {
                    playAddress.value = playUrl
                    ""
                } else {
                    playAddress.value = playUrl
                    "$magnetProgress：$mDownloading\n本地文件：$playName"
                }
                // A pending address is written into the field and then cleared, so it is applied
                // once. If it already equals the field text, it is left pending.
                if (magnetMonitorAddress.isNotEmpty()) {
                    if (magnetMonitorAddress != addressState.value.text) {
                        addressState.value = addressState.value.copy(
                            text = magnetMonitorAddress,
                            selection = TextRange(magnetMonitorAddress.length)
                        )
                        magnetMonitorAddress = ""
                        focusRequester.requestFocus()
                    }
                }
                delay(1_000)
            }
        }
    }
}

/**
 * Lets other code queue an address for the polling loop to place into the address field on its
 * next tick.
 */
fun setMagnetMonitorAddress(address: String) {
    magnetMonitorAddress = address
}
