package com.renlenex.bolanassist.ui.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Content lambda for the OutlinedButton labelled "文字转语音" in TTSView.kt
internal object TTSSpeakLabel {
    /**
     * Renders only the label text; it adds nothing else to the button's row.
     */
    @Composable
    operator fun RowScope.invoke() = Text("文字转语音")
}
