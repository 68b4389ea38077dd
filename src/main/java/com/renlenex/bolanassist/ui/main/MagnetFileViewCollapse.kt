/*
 * Closes the file view's dropdown by setting its shared expanded flag to false.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.runtime.MutableState

/**
 * 收起文件视图
 */
internal class MagnetFileViewCollapse(private val expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        expanded.value = false
    }
}
