/*
 * A composable label for the Yandex option that appends " √" while souOf(sou) equals "Yandex".
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class MagnetSouYandexLabel(private val sou: MutableState<String>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The comparison is case-sensitive, so "yandex" would never show the check mark.
        Text(text = if (souOf(sou) == "Yandex") "Yandex √" else "Yandex")
    }
}
