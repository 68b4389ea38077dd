/*
 * Reads the saved search history from preferences and mirrors it, newest first, into a Compose
 * snapshot list on the main dispatcher. The stored string keeps entries oldest first, so both
 * functions reverse after splitting. The first overload only reloads. The second also records the
 * current input and writes the result back on the IO dispatcher.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.renlenex.bolanassist.utils.PreferenceMgr
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 加载搜索历史记录
 */
internal suspend fun loadSearchHistory(
    context: Context,
    historyList: Ref.ObjectRef<SnapshotStateList<String>>
) {
    // The read runs on the caller's dispatcher; only the list mutation below is switched to Main.
    val history = PreferenceMgr.getString(context, "historyList", "")
    withContext(Dispatchers.Main) {
        historyList.element.run {
            clear()
            // Without this check, splitting an empty string would leave one blank entry in the
            // list.
            if (!history.isNullOrEmpty()) {
                addAll(
                    history.split("###").reversed()
                )
            }
        }
    }
}

/**
 * Adds the current input to the history (newest first, at most ten), saves it and scrolls the row
 * to the start.
 */
suspend fun loadSearchHistory(
    context: Context,
    historyList: SnapshotStateList<String>,
    input: MutableState<String>,
    listState: MutableState<LazyListState>
) {
    // History is stored as a single "###"-separated string
    val savedHistory = PreferenceMgr.getString(context, "historyList", "")
    withContext(Dispatchers.Main) {
        if (savedHistory.isNullOrEmpty()) {
            historyList.clear()
            // With nothing saved, the history becomes just the current input, even an empty one,
            // and no scroll is done.
            historyList.add(searchInput(input))
            withContext(Dispatchers.IO) {
                PreferenceMgr.put(context, "historyList", historyList.joinToString(separator = "###"))
            }
        } else {
            val list = savedHistory.split("###").toMutableList()
            // Removing before appending moves a repeated term to the newest end instead of
            // duplicating it; e.g. [a, b, c] with input a becomes [b, c, a].
            list.remove(searchInput(input))
            list.add(searchInput(input))
            // At most one item was added, so dropping one is enough: ten saved plus a new term
            // make eleven, and the oldest at index 0 goes.
            if (list.size > 10) {
                list.removeAt(0)
            }
            historyList.clear()
            historyList.addAll(list.reversed())
            searchListState(listState).scrollToItem(0, 0)
            withContext(Dispatchers.IO) {
                saveSearchHistory(context, list)
            }
        }
    }
}

fun searchInput(input: MutableState<String>): String = input.value

fun searchListState(listState: MutableState<LazyListState>): LazyListState = listState.value
