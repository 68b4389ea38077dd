/*
 * Shows the title state's current value on a single line in the theme's primary colour, and
 * recomposes whenever that state changes.
 */
package com.renlenex.bolanassist.ui.browser

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun BrowserTitleText(titleText: MutableState<String>) {
    Text(text = titleText.value, color = MaterialTheme.colorScheme.primary, maxLines = 1)
}
