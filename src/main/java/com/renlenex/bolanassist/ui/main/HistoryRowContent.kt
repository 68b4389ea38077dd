/*
 * Builds the lazy-list content for the search-history row. Each entry becomes a HistoryTextView: a
 * tap reruns that search, and a long press opens the shared confirmation dialog for wiping all
 * history.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.renlenex.bolanassist.ui.main.data.DialogData
import com.renlenex.bolanassist.utils.PreferenceMgr
import kotlin.jvm.internal.Ref

internal fun historyRowContent(
    historyList: Ref.ObjectRef<SnapshotStateList<String>>,
    input: MutableState<String>,
    search: () -> Unit,
    dialogShow: MutableState<Boolean>,
    context: Context,
    dialogData: MutableState<DialogData>,
): LazyListScope.() -> Unit {
    return {
        val element = historyList.element
        items(element.size) { i ->
            val txt = element[i]
            // Keying by entry text ties each chip's composition to its string, not its position.
            key(txt) {
                HistoryTextView(
                    txt,
                    click = {
                        input.value = txt
                        search()
                    },
                    longClick = {
                        dialogData.value =
                            DialogData("温馨提示", "确定清空历史搜索记录吗？", confirm = {
                                historyList.element.clear()
                                PreferenceMgr.remove(context, "historyList")
                            })
                        dialogShow.value = true
                    })
                // Leaves a 5dp gap after each chip.
                Spacer(modifier = Modifier.width(5.dp))
            }
        }
    }
}
