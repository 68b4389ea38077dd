/*
 * Builds the file view's dropdown content: rename, delete and share items, each wired to a
 * callback object that holds the same context, file and expanded flag. Every one of these
 * callbacks first sets that flag to false, so choosing any item closes the menu before its action
 * runs.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.renlenex.bolanassist.utils.FileEntity

internal class MagnetFileViewMenu(
    private val context: Context,
    private val file: FileEntity,
    private val expanded: MutableState<Boolean>
) : @Composable ((ColumnScope) -> Unit) {

    @Composable
    override fun invoke(dropdownMenu: ColumnScope) {
        // The items appear in the dropdown in the order they are emitted here.
        DropdownMenuItem(
            text = { renameMenuItemText() },
            onClick = MagnetFileViewRename(context, file, expanded)
        )
        DropdownMenuItem(
            text = { deleteMenuItemText() },
            onClick = MagnetFileViewDelete(context, file, expanded)
        )
        DropdownMenuItem(
            text = { shareMenuItemText() },
            onClick = MagnetFileViewShare(context, file, expanded)
        )
    }
}

@Composable
internal fun renameMenuItemText() = Text("重命名")

@Composable
internal fun deleteMenuItemText() = Text("删除")

@Composable
internal fun shareMenuItemText() = Text("分享")
