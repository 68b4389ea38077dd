/*
 * Turns the translated-text state into a success callback that stores each translation result
 * through TranslateViewStates.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.runtime.MutableState

internal fun translatedTextSetter(translatedText: MutableState<String>): (String) -> Unit = {
    TranslateViewStates.setTranslatedText(translatedText, it)
}
