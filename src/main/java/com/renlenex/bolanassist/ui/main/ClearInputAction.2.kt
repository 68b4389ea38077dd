package com.renlenex.bolanassist.ui.main

import androidx.compose.runtime.MutableState

/**
 * Returns a handler that empties the input, which also hides the clear icon.
 */
internal fun clearInputAction(input: MutableState<String>): () -> Unit = {
    TranslateView3.setInput(input, "")
}
