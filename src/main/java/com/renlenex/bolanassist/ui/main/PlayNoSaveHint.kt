/*
 * Shows the save-mode explanation, ending in 不保存模式 when playNoSave is true and 自动保存模式 otherwise.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun PlayNoSaveHint(playNoSave: Boolean) {
    Text(text = ("可选自动保存文件和不保存文件，如果设置不保存，那么播放新地址和重启时会自动清除文件。当前已设置为" + if (playNoSave) {
        "不保存模式"
    } else {
        "自动保存模式"
    }))
}
