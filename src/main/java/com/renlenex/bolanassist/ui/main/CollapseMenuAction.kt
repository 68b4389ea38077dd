/*
 * Collapses a dropdown menu by setting the shared expanded flag to false when invoked.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.runtime.MutableState

class CollapseMenuAction(
    private val expandedState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        expandedState.value = false
    }
}
