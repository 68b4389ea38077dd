package com.renlenex.bolanassist.ui.main

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun PlayViewFileButtons(fileLoading: MutableState<Boolean>, launcher: ManagedActivityResultLauncher<String, Uri?>, subtitleLauncher: ManagedActivityResultLauncher<String, Uri?>) {
    // Both links are hidden while a file loads, so a second pick cannot be started before the
    // first one finishes.
    if (fileLoading.value) {
        Text("本地文件加载中，请稍候...")
    } else {
        Text("本地文件", color = MaterialTheme.colorScheme.primary, fontSize = 14.sp, modifier = Modifier.clickable(onClick = {
            launcher.launch("video/*")
        }))
        Spacer(modifier = Modifier.width(10.dp))
        Text("外挂字幕", color = MaterialTheme.colorScheme.primary, fontSize = 14.sp, modifier = Modifier.clickable(onClick = OpenFilePickerAction(subtitleLauncher)))
    }
}
