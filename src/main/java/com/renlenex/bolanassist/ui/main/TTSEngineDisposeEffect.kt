/*
 * Wraps engine teardown as a DisposableEffect body for the TextToSpeech held in a shared Ref.
 */
package com.renlenex.bolanassist.ui.main

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import kotlin.jvm.internal.Ref

// DisposableEffect body that stops and shuts down the engine on dispose
internal class TTSEngineDisposeEffect(
    private val textToSpeech: Ref.ObjectRef<TextToSpeech>
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(disposableEffect: DisposableEffectScope): DisposableEffectResult =
        disposableEffect.onDispose {
            // The Ref is read when the effect is disposed, so an engine swapped in by a later
            // selection is the one released; stop comes before shutdown.
            textToSpeech.element.stop()
            textToSpeech.element.shutdown()
        }
}
