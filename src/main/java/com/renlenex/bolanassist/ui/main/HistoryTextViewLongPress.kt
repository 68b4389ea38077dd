/*
 * Adapts a no-argument long-click callback into a press handler that ignores the pressed Offset.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.ui.geometry.Offset

internal class HistoryTextViewLongPress(private val longClick: () -> Unit) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        longClick()
    }
}
