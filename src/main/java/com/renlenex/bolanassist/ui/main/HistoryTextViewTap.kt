/*
 * Adapts a no-argument click callback into a tap handler that ignores the tap Offset.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.ui.geometry.Offset

internal class HistoryTextViewTap(private val click: () -> Unit) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        click()
    }
}
