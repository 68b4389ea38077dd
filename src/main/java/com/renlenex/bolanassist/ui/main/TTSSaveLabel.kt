/*
 * Shows the busy label while saveState is 0 or 1, and otherwise shows the save-to-file prompt.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun TTSSaveLabel(saveState: MutableState<Int>) {
    when (saveState.value) {
        0, 1 -> Text("转换中，稍候")
        else -> Text("转存为文件")
    }
}
