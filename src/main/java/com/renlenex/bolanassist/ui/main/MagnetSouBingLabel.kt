/*
 * A composable label for the bing option that appends " √" while souOf(sou) equals "bing".
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class MagnetSouBingLabel(private val sou: MutableState<String>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The comparison is exact and must match the value MagnetSouBingSelect stores.
        Text(text = if (souOf(sou) == "bing") "必应 √" else "必应")
    }
}
