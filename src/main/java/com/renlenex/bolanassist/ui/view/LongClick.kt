package com.renlenex.bolanassist.ui.view

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput

/**
 * A tap calls onClick and a long press calls onLongClick, each with the touch position.
 */
fun Modifier.longClick(
    onClick: (Offset) -> Unit = {},
    onLongClick: (Offset) -> Unit = {}
): Modifier = pointerInput(onClick, onLongClick) {
    detectTapGestures(onTap = onClick, onLongPress = onLongClick)
}
