/*
 * Text-change callback that stores each new value in the shared address state.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.runtime.MutableState

internal class PlayViewAddressSetter (private val address: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) {
        address.value = text
    }
}
