package com.renlenex.bolanassist.ui.main

import androidx.compose.runtime.MutableState

// Value-change callback for the text input in TTSView.kt
internal class TTSInputChange(
    private val input: MutableState<String>
) : (String) -> Unit {
    /**
     * Stores every edit as given; an empty string clears the input.
     */
    override fun invoke(text: String) {
        input.value = text
    }
}
