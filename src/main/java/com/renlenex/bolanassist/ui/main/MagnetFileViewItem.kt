/*
 * Wraps a file so its MagnetFileView can be passed on as a composable content lambda.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.runtime.Composable
import com.renlenex.bolanassist.utils.FileEntity

internal class MagnetFileViewItem(private val file: FileEntity) :
    @Composable (() -> Unit) {

    @Composable
    override fun invoke() {
        MagnetFileView(file)
    }
}
