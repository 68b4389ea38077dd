package com.renlenex.bolanassist.ui.main

import androidx.compose.runtime.MutableState

class ToggleMenuAction(
    private val expandedState: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Opens the dropdown when it is closed and closes it when it is open.
     */
    override fun invoke() {
        expandedState.value = !expandedState.value
    }
}
