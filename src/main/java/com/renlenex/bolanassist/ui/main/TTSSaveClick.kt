/*
 * Click handler that stops any ongoing speech and then, on an IO coroutine, synthesizes the
 * entered text to a timestamp-named mp3 in a video folder under UriUtils.getRootDir. It reports
 * the outcome with a toast on the main thread. saveState is set to 0 before synthesis, which
 * TTSSaveLabel shows as converting.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableState
import com.renlenex.bolanassist.utils.ToastMgr
import com.renlenex.bolanassist.utils.UriUtils
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TTSSaveClick(
    val textToSpeech: Ref.ObjectRef<TextToSpeech>,
    val scope: CoroutineScope,
    val ctx: Context,
    val input: MutableState<String>,
    val saveState: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        if (input.value.isNotEmpty()) {
            // Stop playback first so speaking and file synthesis don't overlap on the same engine.
            textToSpeech.element.stop()
            scope.launch(Dispatchers.IO) {
                // The millisecond timestamp names the file and also serves as the utterance ID.
                val curr = System.currentTimeMillis().toString()
                val file = File(
                    UriUtils.getRootDir(ctx) + "${File.separator}video"
                            + "${File.separator}$curr.mp3"
                )
                // Creates the video folder only when its parent is known to be missing.
                if (file.parentFile?.exists() == false) {
                    file.parentFile?.mkdirs()
                }
                saveState.value = 0
                //保存文件
                val state = textToSpeech.element.synthesizeToFile(input.value, null, file, curr)

                //弹出消息判断
                withContext(Dispatchers.Main) {
                    // SUCCESS means the synthesis request was queued, not that the file is
                    // finished.
                    if (state == TextToSpeech.SUCCESS) {
                        showSaveSubmitted(state, ctx)
                    } else {
                        ToastMgr.shortBottomCenter(ctx, "音频保存失败，请重试")
                    }
                }
            }
        } else {
            // Empty input skips synthesis entirely and only prompts the user.
            ToastMgr.shortBottomCenter(ctx, "请先输入文本")
        }
    }
}
