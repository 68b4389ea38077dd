/*
 * A composable label for the sogou option that appends " √" while souOf(sou) equals "sogou".
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class MagnetSouSogouLabel(private val sou: MutableState<String>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The comparison is exact and must match the value MagnetSouSogouSelect stores.
        Text(text = if (souOf(sou) == "sogou") "搜狗 √" else "搜狗")
    }
}
