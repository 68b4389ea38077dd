/*
 * Shows a clear icon only while TranslateViewStates reports non-empty input, and tapping the icon
 * runs the clear action built by clearInputAction for this same state.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 输入框不为空时显示清除按钮
 */
@Composable
internal fun ClearInputIcon(input: MutableState<String>) {
    if (TranslateViewStates.getInput(input).isNotEmpty()) {
        // The click handler is remembered and keyed on the input state object, so recomposition
        // reuses it and only a different MutableState creates a new one.
        Icon(
            imageVector = Icons.Default.Clear,
            contentDescription = "清除输入框",
            modifier = Modifier
                .size(24.dp)
                .clickable(
                    onClick = remember(input) { clearInputAction(input) }
                ),
            tint = MaterialTheme.colorScheme.primary
        )
    }
}
