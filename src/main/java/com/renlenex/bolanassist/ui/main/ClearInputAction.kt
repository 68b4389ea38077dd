/*
 * Builds a callback that empties the bound text input state.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.runtime.MutableState

internal fun clearInputAction(input: MutableState<String>): () -> Unit {
    return {
        input.value = ""
    }
}
