package com.renlenex.bolanassist.ui.main

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Menu of search engine choices. Every entry passes the same sou, context and expanded to its
 * label and click helpers.
 */
@Composable
fun ColumnScope.SearchMenuContent(
    sou: MutableState<String>,
    context: Context,
    expanded: MutableState<Boolean>
) {
    DropdownMenuItem(text = {
        searchMenuItemText1(sou)
    }, onClick = {
        searchMenuItemClick2(context, expanded, sou)
    })
    DropdownMenuItem(text = {
        searchMenuItemText3(sou)
    }, onClick = {
        searchMenuItemClick4(context, expanded, sou)
    })
    DropdownMenuItem(
        text = {
            searchMenuItemText5(sou)
        }, onClick = {
            searchMenuItemClick6(context, expanded, sou)
        })
    DropdownMenuItem(text = {
        searchMenuItemText7(sou)
    }, onClick = {
        searchMenuItemClick8(context, expanded, sou)
    })
    // The Baidu label is built inline here and gets " √" only when sou.value is exactly "baidu",
    // marking the current choice.
    DropdownMenuItem(
        text = {
            Text(if (sou.value == "baidu") "百度 √" else "百度")
        },
        onClick = {
            searchMenuItemClick10(context, expanded, sou)
        })

    DropdownMenuItem(text = {
        searchMenuItemText11(sou)
    }, onClick = {
        searchMenuItemClick12(context, expanded, sou)
    })
    DropdownMenuItem(text = {
        searchMenuItemText13(sou)
    }, onClick = {
        searchMenuItemClick14(context, expanded, sou)
    })
}
