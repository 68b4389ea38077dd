/*
 * Renders the given string as plain Text, callable only from Row-scoped content.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.OutlinedButtonLabel(text: String) {
    Text(text = text)
}
