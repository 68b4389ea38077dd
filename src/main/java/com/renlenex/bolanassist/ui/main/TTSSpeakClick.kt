/*
 * Click handler that plays the current input through whichever engine the shared Ref holds.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableState
import com.renlenex.bolanassist.utils.ToastMgr
import kotlin.jvm.internal.Ref

// Speaks the input text under a fresh utterance id, or asks for input when it is empty
internal class TTSSpeakClick(
    private val textToSpeech: Ref.ObjectRef<TextToSpeech>,
    private val ctx: Context,
    private val input: MutableState<String>,
    private val saveState: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        if (input.value.isNotEmpty()) {
            // A millisecond timestamp is used as the id, so two clicks within one millisecond
            // would share it.
            val utteranceId = System.currentTimeMillis().toString()

            // Setting -1 keeps TTSProgressListener from treating this playback as a save.
            saveState.value = -1
            textToSpeech.element.stop()
            // QUEUE_FLUSH drops anything still queued after stop(), so only this text plays.
            textToSpeech.element.speak(input.value, TextToSpeech.QUEUE_FLUSH, null, utteranceId)
        } else {
            ToastMgr.shortBottomCenter(ctx, "请先输入文本")
        }
    }
}
