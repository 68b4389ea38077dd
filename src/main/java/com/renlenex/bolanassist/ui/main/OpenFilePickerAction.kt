package com.renlenex.bolanassist.ui.main

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher

class OpenFilePickerAction(
    private val launcher: ManagedActivityResultLauncher<String, Uri?>,
) : () -> Unit {
    override fun invoke() {
        launcher.launch("*/*")
    }
}
