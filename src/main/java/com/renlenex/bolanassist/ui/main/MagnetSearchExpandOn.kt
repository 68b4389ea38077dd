/*
 * A no-argument callback that passes true to setMagnetExpanded for the held expanded state.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.runtime.MutableState

internal class MagnetSearchExpandOn(private val expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() = setMagnetExpanded(expanded, true)
}
