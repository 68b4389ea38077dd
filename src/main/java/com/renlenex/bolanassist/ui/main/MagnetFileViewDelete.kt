/*
 * Handles the delete menu action: closes the dropdown, deletes the file and reports the outcome in
 * a short toast.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import androidx.compose.runtime.MutableState
import com.renlenex.bolanassist.utils.FileEntity
import com.renlenex.bolanassist.utils.ToastMgr
import com.renlenex.bolanassist.utils.deleteFile

/**
 * 删除
 */
internal class MagnetFileViewDelete(
    private val context: Context,
    private val file: FileEntity,
    private val expanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The menu closes before deletion, whether or not the deletion succeeds.
        expanded.value = false
        val result = deleteFile(context, file)
        ToastMgr.shortBottomCenter(
            context,
            if (result) "删除成功" else "删除失败"
        )
    }
}
