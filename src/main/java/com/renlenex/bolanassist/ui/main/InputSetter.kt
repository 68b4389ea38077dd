/*
 * Turns an input state into a callback that writes each received string through
 * TranslateViewStates.setInput.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.runtime.MutableState

internal fun inputSetter(input: MutableState<String>): (String) -> Unit = {
    TranslateViewStates.setInput(input, it)
}
