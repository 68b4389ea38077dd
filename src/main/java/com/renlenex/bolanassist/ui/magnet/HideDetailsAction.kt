/*
 * Implements a no-argument function that hands the details-expanded state and false to
 * setSearchItemDetailsExpanded.
 */
package com.renlenex.bolanassist.ui.magnet

import androidx.compose.runtime.MutableState

internal class HideDetailsAction(
    private val detailsExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setSearchItemDetailsExpanded(detailsExpanded, false)
    }
}
