/*
 * A no-argument callback that passes false to setMagnetExpanded for the held expanded state.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.runtime.MutableState

internal class MagnetSearchExpandOff(private val expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() = setMagnetExpanded(expanded, false)
}
