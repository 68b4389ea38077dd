/*
 * Implements a no-argument function that passes the menu's expanded state and false to
 * setSearchItemExpanded.
 */
package com.renlenex.bolanassist.ui.magnet

import androidx.compose.runtime.MutableState

internal class HideMenuAction(
    private val expanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setSearchItemExpanded(expanded, false)
    }
}
