/*
 * Handles the share menu action: closes the dropdown, then hands the file's URI to ShareUtil with
 * a type derived from the file name.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import androidx.compose.runtime.MutableState
import com.renlenex.bolanassist.utils.FileEntity
import com.renlenex.bolanassist.utils.ShareUtil

/**
 * 分享
 */
internal class MagnetFileViewShare(
    private val context: Context,
    private val file: FileEntity,
    private val expanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        expanded.value = false
        ShareUtil.findChooserToDeal(context, file.uri, ShareUtil.getIntentType(file.name))
    }
}
