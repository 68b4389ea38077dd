package com.renlenex.bolanassist.ui.main

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

// Selection callback that switches to the given engine in TTSView.kt
internal class TTSViewLambda3EngineSelect(
    private val engine: TextToSpeech.EngineInfo,
    private val textToSpeech: Ref.ObjectRef<TextToSpeech>,
    private val ctx: Context,
    private val engineSelected: MutableState<String>,
    private val engineStatus: MutableState<Int>
) : () -> Unit {
    /**
     * The name is shown at once, but engineStatus changes only when the new engine's startup
     * callback reports.
     */
    override fun invoke() {
        engineSelected.value = engine.name
        // Replacing the Ref's element makes the dispose effect release this engine.
        textToSpeech.element = TextToSpeech(ctx, { status ->
            engineStatus.value = status
        }, engine.name)
    }
}
