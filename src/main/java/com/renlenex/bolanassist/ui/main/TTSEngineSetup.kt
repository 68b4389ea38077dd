package com.renlenex.bolanassist.ui.main

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

// LaunchedEffect body that picks up the default engine and installs the progress listener once the engine is ready
internal fun setupTtsEngine(
    textToSpeech: Ref.ObjectRef<TextToSpeech>,
    engineStatus: MutableState<Int>,
    engineSelected: MutableState<String>,
    saveState: MutableState<Int>,
    ctx: Context,
    scope: CoroutineScope
) {
    // Nothing happens unless engine startup reported SUCCESS, so the listener is installed only on
    // a ready engine.
    if (engineStatus.value == TextToSpeech.SUCCESS) {
        // The default engine is shown only until the user picks one.
        if (engineSelected.value.isEmpty()) engineSelected.value = textToSpeech.element.defaultEngine
        textToSpeech.element.setOnUtteranceProgressListener(
            TTSProgressListener(saveState, ctx, scope)
        )
    }
}
