/*
 * A composable label for the Google option that appends " √" while souOf(sou) equals "Google".
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class MagnetSouGoogleLabel(private val sou: MutableState<String>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The comparison is case-sensitive, so "google" would never show the check mark.
        Text(text = if (souOf(sou) == "Google") "Google √" else "Google")
    }
}
