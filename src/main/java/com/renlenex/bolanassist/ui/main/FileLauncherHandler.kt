/*
 * Passes every picked Uri, null included, to loadFileByUri. The call also gets the loading flag's
 * current state and a FileLauncherFallback callback, which sends the path on to cropping.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

internal class FileLauncherHandler(
    private val ctx: Context,
    private val fileLoading: Ref.ObjectRef<MutableState<Boolean>>,
    private val cropLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val process: (String) -> Unit
) : (Uri?) -> Unit {
    override fun invoke(uri: Uri?) {
        // fileLoading.element is read on each call, not at construction.
        loadFileByUri(ctx, uri, fileLoading.element, false, FileLauncherFallback(cropLauncher, process))
    }
}
