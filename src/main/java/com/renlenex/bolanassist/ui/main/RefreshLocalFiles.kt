/*
 * Rescans local files about once a second until the scope is cancelled, replacing the snapshot
 * list's contents only when the scan result differs.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.renlenex.bolanassist.utils.FileEntity
import com.renlenex.bolanassist.utils.scanLocalFiles
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * 循环刷新localFiles
 */
internal suspend fun CoroutineScope.refreshLocalFiles(
    context: Context,
    localFiles: SnapshotStateList<FileEntity>
) {
    while (isActive) {// 持续获取数据
        val newFiles = scanLocalFiles(context)
        // Unchanged scans leave the list untouched, so observers see no change each second.
        if (notEquals(localFiles, newFiles)) {
            localFiles.clear()
            localFiles.addAll(newFiles)
        }
        delay(1000)
    }
}
