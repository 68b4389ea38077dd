/*
 * Handles the rename menu action: closes the dropdown, then shows an input dialog prefilled with
 * the file's current name, its corner radius 24dp converted to pixels. On confirm, an empty name
 * is rejected with a toast and the file is left unchanged; any other name goes to renameFile and
 * its result is toasted.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import androidx.compose.runtime.MutableState
import com.renlenex.bolanassist.utils.DisplayUtil
import com.renlenex.bolanassist.utils.FileEntity
import com.renlenex.bolanassist.utils.ToastMgr
import com.renlenex.bolanassist.utils.renameFile
import com.lxj.xpopup.XPopup

/**
 * 重命名
 */
internal class MagnetFileViewRename(
    private val context: Context,
    private val file: FileEntity,
    private val expanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        expanded.value = false

        val builder =
            XPopup.Builder(context).borderRadius(DisplayUtil.dpToPx(context, 24).toFloat())
        builder.asInputConfirm(
            "重命名",
            null,
            file.name,
            "请输入文件名",
            { name ->
                if (name.isEmpty()) {
                    ToastMgr.shortCenter(context, "文件名不能为空")
                    // This returns only from the confirm lambda, so no rename is attempted.
                    return@asInputConfirm
                }
                ToastMgr.shortCenter(
                    context,
                    if (renameFile(context, file, name)) "操作成功" else "操作失败"
                )
            }
        ).show()
    }
}
