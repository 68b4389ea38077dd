/*
 * Wraps reads and writes of the MutableState values passed to it. It holds no state of its own, so
 * each call acts on the state object it is given.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.runtime.MutableState

/**
 * Reads and writes of TranslateView's states, used by its handlers.
 */
internal object TranslateViewStates {
    fun getInput(input: MutableState<String>): String = input.value

    fun setInput(input: MutableState<String>, value: String) {
        input.value = value
    }

    fun getModelDownloaded(modelDownloaded: MutableState<Int>): Int = modelDownloaded.value

    fun setModelDownloaded(modelDownloaded: MutableState<Int>, value: Int) {
        modelDownloaded.value = value
    }

    fun setTranslatedText(translatedText: MutableState<String>, value: String) {
        translatedText.value = value
    }
}
