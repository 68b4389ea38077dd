/*
 * Shows HTML-formatted text in Compose by embedding a TextView. The factory creates the view once.
 * update runs again when text, color or font size change, parses the HTML in legacy mode and
 * applies the color and size.
 */
package com.renlenex.bolanassist.ui.view

import android.util.TypedValue
import android.widget.TextView
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.HtmlCompat

/**
 * Shows simple HTML (<br>, <big>, <strong> …) in a TextView.
 */
@Composable
fun HtmlText(text: String, fontSize: TextUnit, style: TextStyle) {
    // An unspecified style color falls back to the surrounding content color.
    val color = if (style.color.isSpecified) style.color else LocalContentColor.current
    AndroidView(
        factory = { TextView(it) },
        update = {
            it.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
            it.setTextColor(color.toArgb())
            if (fontSize.isSpecified) {
                // The size is applied only when it is specified. Otherwise the TextView keeps its
                // default size.
                it.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize.value)
            }
        }
    )
}
