/*
 * Shows a back-arrow icon button that finishes the activity outright, skipping the fullscreen and
 * web-history steps of the back callback.
 */
package com.renlenex.bolanassist.ui.browser

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
fun BrowserBackButton(activity: BrowserActivity) {
    IconButton(onClick = { activity.finish() }) { Icon(Icons.Default.ArrowBack, "返回") }
}
