/*
 * Wraps content in Material 3 with a light or dark color scheme, following the system dark setting
 * unless dark is passed in. Each scheme overrides only primary, secondary and secondaryContainer.
 * Every other color role keeps the Material default for that scheme.
 */
package com.renlenex.bolanassist.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val LightColors = lightColorScheme(
    primary = Color(0xFF006C50),
    secondary = Color(0xFF4C6359),
    secondaryContainer = Color(0xFFCEE9DB),
)

private val DarkColors = darkColorScheme(
    primary = Color(0xFF6BDBB3),
    secondary = Color(0xFFB3CCC0),
    secondaryContainer = Color(0xFF354B42),
)

@Composable
fun AppTheme(dark: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (dark) DarkColors else LightColors, content = content)
}
