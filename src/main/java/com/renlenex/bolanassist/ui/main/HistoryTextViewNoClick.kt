/*
 * Provides one shared click callback that does nothing when invoked.
 */
package com.renlenex.bolanassist.ui.main

/**
 * 点击
 */
internal object HistoryTextViewNoClick : () -> Unit {
    override fun invoke() {}
}
