/*
 * Tracks a save through saveState, where 0 means waiting, 1 means started and -1 means idle.
 * onStart moves 0 to 1. onDone moves 1 to -1 and offers the resulting file for sharing. onError
 * resets the state with a toast.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import android.speech.tts.UtteranceProgressListener
import androidx.compose.runtime.MutableState
import com.renlenex.bolanassist.utils.ShareUtil
import com.renlenex.bolanassist.utils.ToastMgr
import com.renlenex.bolanassist.utils.UriUtils
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Progress listener that offers the generated audio file for sharing once synthesis is done
class TTSProgressListener(
    private val saveState: MutableState<Int>,
    private val ctx: Context,
    private val scope: CoroutineScope
) : UtteranceProgressListener() {
    override fun onStart(utteranceId: String?) {
        // Only a waiting save advances. A plain speak sets -1 first, so its playback never reaches
        // the share step.
        if (saveState.value == 0) {
            saveState.value = 1
        }
    }

    override fun onDone(utteranceId: String?) {
        if (saveState.value == 1) {
            saveState.value = -1
            // For utterance id "42" this is the root dir followed by video/42.mp3.
            val audioPath = UriUtils.getRootDir(ctx) + File.separator + "video" + File.separator + utteranceId + ".mp3"
            if (File(audioPath).exists()) {
                // Progress callbacks may arrive off the main thread, so the toast and chooser are
                // posted to Main.
                scope.launch(Dispatchers.Main) {
                    ToastMgr.shortCenter(ctx, "转换完成，请选择发送应用")
                    ShareUtil.findChooserToSend(ctx, audioPath)
                }
            }
        }
    }

    override fun onError(utteranceId: String?) {
        ToastMgr.shortBottomCenter(ctx, "转换出错：$utteranceId")
        saveState.value = -1
    }
}
