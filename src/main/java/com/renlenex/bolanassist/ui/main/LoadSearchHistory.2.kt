package com.renlenex.bolanassist.ui.main

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.renlenex.bolanassist.utils.PreferenceMgr
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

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
            historyList.add(searchInput(input))
            withContext(Dispatchers.IO) {
                PreferenceMgr.put(context, "historyList", historyList.joinToString(separator = "###"))
            }
        } else {
            val list = savedHistory.split("###").toMutableList()
            // Removing before adding moves an existing entry to the end, so it is not duplicated
            // and counts as newest.
            list.remove(searchInput(input))
            list.add(searchInput(input))
            if (list.size > 10) {
                // Stored order is oldest first, so index 0 is the oldest entry, dropped once the
                // list passes ten.
                list.removeAt(0)
            }
            historyList.clear()
            // Shown newest first, the reverse of the stored order.
            historyList.addAll(list.reversed())
            searchListState(listState).scrollToItem(0, 0)
            withContext(Dispatchers.IO) {
                saveSearchHistory(context, list)
            }
        }
    }
}
