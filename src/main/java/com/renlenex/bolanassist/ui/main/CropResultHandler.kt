/*
 * Turns a crop result Uri into a file path for process. A null Uri is ignored and file Uris pass
 * straight through. Any other Uri goes to loadFileByUri with a callback that forwards only the
 * path.
 */
package com.renlenex.bolanassist.ui.main

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.core.net.toFile
import kotlin.jvm.internal.Ref

internal class CropResultHandler(
    private val process: (String) -> Unit,
    private val ctx: Context,
    private val fileLoading: Ref.ObjectRef<MutableState<Boolean>>
) : (Uri?) -> Unit {
    override fun invoke(uri: Uri?) {
        if (uri == null) return
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            process(uri.toFile().absolutePath)
            return
        }

        loadFileByUri(ctx, uri, fileLoading.element, false, CropFileCallback(process))
    }
}
