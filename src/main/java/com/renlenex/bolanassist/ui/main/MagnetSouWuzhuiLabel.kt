/*
 * A composable label for the wuzhui option that appends " √" while souOf(sou) equals "wuzhui".
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class MagnetSouWuzhuiLabel(private val sou: MutableState<String>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The comparison is exact and must match the value MagnetSouWuzhuiSelect stores.
        Text(text = if (souOf(sou) == "wuzhui") "无追 √" else "无追")
    }
}
