/*
 * Forwards the TextToSpeech engine's init status into Compose state, so the UI can react to
 * readiness.
 */
package com.renlenex.bolanassist.ui.main

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableState

class TTSEngineInitListener(val engineStatus: MutableState<Int>) : TextToSpeech.OnInitListener {
    override fun onInit(status: Int) {
        engineStatus.value = status
    }
}
