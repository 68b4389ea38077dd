package com.renlenex.bolanassist.ui.main

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

// Selection callback that switches to the given engine in TTSView.kt
internal class TTSEngineSelect(
    private val engine: TextToSpeech.EngineInfo,
    private val textToSpeech: Ref.ObjectRef<TextToSpeech>,
    private val ctx: Context,
    private val engineSelected: MutableState<String>,
    private val engineStatus: MutableState<Int>
) : () -> Unit {
    /**
     * The name is shown at once; engineStatus stays ERROR until the new engine's startup
     * callback reports.
     */
    override fun invoke() {
        engineSelected.value = engine.name
        // The old engine is released here; replacing the Ref's element makes the dispose effect
        // release the new one.
        textToSpeech.element.stop()
        textToSpeech.element.shutdown()
        // Not ready until the new engine reports, so its SUCCESS runs the setup that installs the
        // progress listener again.
        engineStatus.value = TextToSpeech.ERROR
        textToSpeech.element = TextToSpeech(ctx, TTSEngineInitListener(engineStatus), engine.name)
    }
}
