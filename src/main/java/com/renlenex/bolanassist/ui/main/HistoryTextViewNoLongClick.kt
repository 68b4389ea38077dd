/*
 * Provides one shared long-click callback that does nothing when invoked.
 */
package com.renlenex.bolanassist.ui.main

/**
 * 长按
 */
internal object HistoryTextViewNoLongClick : () -> Unit {
    override fun invoke() {}
}
