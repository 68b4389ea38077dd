/*
 * Draws a clear button as a composable lambda over the shared input state, so an instance fits any
 * slot typed @Composable () -> Unit. Because it reads input.value during composition, it appears
 * and disappears as text is typed or cleared.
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Clear button shown while the input text is not empty
internal class TTSClearIcon(private val input: MutableState<String>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // For empty text nothing is emitted, so the slot stays blank.
        if (input.value.isNotEmpty()) {
            // Clicking writes an empty string, which recomposes this icon away.
            Icon(
                imageVector = Icons.Default.Clear,
                contentDescription = "清除输入框",
                modifier = Modifier
                    .size(24.dp)
                    .clickable { input.value = "" },
                tint = MaterialTheme.colorScheme.primary
            )
        }
    }
}
