/*
 * Fills the search-engine dropdown with seven items in a fixed order. Each label and click handler
 * is a lambda built from the shared sou and expanded states and invoked on the spot; only the
 * Baidu label is written inline. The small setters below wrap direct state writes.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun ColumnScope.SearchMenuContent(
    sou: MutableState<String>,
    context: Context,
    expanded: MutableState<Boolean>
) {
    // Label builder results are composable lambdas, hence the trailing () call.
    DropdownMenuItem(text = {
        MagnetSouBingLabel(sou)()
    }, onClick = {
        MagnetSouBingSelect(context, expanded, sou)()
    })
    DropdownMenuItem(text = {
        MagnetSouWuzhuiLabel(sou)()
    }, onClick = {
        MagnetSouWuzhuiSelect(context, expanded, sou)()
    })
    DropdownMenuItem(
        text = {
            MagnetSouSogouLabel(sou)()
        }, onClick = {
            MagnetSouSogouSelect(context, expanded, sou)()
        })
    DropdownMenuItem(text = {
        MagnetSouGoogleLabel(sou)()
    }, onClick = {
        MagnetSouGoogleSelect(context, expanded, sou)()
    })
    // The check mark needs an exact match: any other sou value, including a different case, shows
    // the plain label.
    DropdownMenuItem(
        text = {
            Text(if (sou.value == "baidu") "百度 √" else "百度")
        },
        onClick = {
            MagnetSouBaiduSelect(context, expanded, sou)()
        })

    DropdownMenuItem(text = {
        MagnetSouYandexLabel(sou)()
    }, onClick = {
        MagnetSouYandexSelect(context, expanded, sou)()
    })
    DropdownMenuItem(text = {
        MagnetSouFsouLabel(sou)()
    }, onClick = {
        MagnetSouFsouSelect(context, expanded, sou)()
    })
}

/**
 * Thin writers for the menu's states; setting either recomposes whatever reads that state.
 */
internal fun setMagnetExpanded(expanded: MutableState<Boolean>, value: Boolean) {
    expanded.value = value
}

internal fun setSou(sou: MutableState<String>, value: String) {
    sou.value = value
}

internal fun souOf(sou: MutableState<String>): String = sou.value
