/*
 * Sends a loaded file's path to the crop launcher, ignoring the file name. If launching throws, it
 * logs the error and processes the uncropped path instead.
 */
package com.renlenex.bolanassist.ui.main

import androidx.activity.compose.ManagedActivityResultLauncher
import android.net.Uri

internal class FileLauncherFallback(
    private val cropLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val process: (String) -> Unit
) : (String, String) -> Unit {
    override fun invoke(fileName: String, path: String) {
        try {
            cropLauncher.launch(path)
        } catch (e: Exception) {
            e.printStackTrace()
            process(path)
        }
    }
}
