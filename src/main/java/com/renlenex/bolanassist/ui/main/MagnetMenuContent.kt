/*
 * Builds the two items of the dropdown menu for the stored "lastUrl" preference. One item fills
 * the address field with it and the other deletes it. Both first collapse the menu through the
 * shared expanded state, then report the outcome with a toast. The file also holds the two
 * composable labels the items use.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

import com.renlenex.bolanassist.utils.PreferenceMgr
import com.renlenex.bolanassist.utils.ToastMgr

class MagnetMenuContent(
    private val context: Context,
    private val focusRequester: FocusRequester,
    private val expandedState: MutableState<Boolean>,
    private val addressState: MutableState<TextFieldValue>,
) {
    val content: @Composable ColumnScope.() -> Unit = {
        DropdownMenuItem(
            fillLastUrlText,
            { expandedState.value = false
                // The preference is read on each click, so a value cleared by the other item is
                // seen at once.
                val url = PreferenceMgr.getString(context, "lastUrl", "")
                if (url.isNullOrEmpty()) {
                    ToastMgr.shortCenter(context, "历史解析地址为空")
                } else {
                    // The caret goes to the end of the filled text, for example offset 20 for a
                    // 20-character address, so typing continues after it.
                    addressState.value = addressState.value.copy(
                        text = url,
                        selection = TextRange(url.length)
                    )
                    // Focus moves to the field so the filled address can be edited right away.
                    focusRequester.requestFocus()
                    ToastMgr.shortCenter(context, "已填充上次解析地址")
                } },
        )
        DropdownMenuItem(
            clearLastUrlText,
            { expandedState.value = false
                // The toast is shown whether or not a value was stored.
                PreferenceMgr.remove(context, "lastUrl")
                ToastMgr.shortCenter(context, "已清除") },
        )
    }
}

val fillLastUrlText: @Composable () -> Unit = { Text("填充上次解析地址") }

val clearLastUrlText: @Composable () -> Unit = { Text("清除上次解析地址") }
