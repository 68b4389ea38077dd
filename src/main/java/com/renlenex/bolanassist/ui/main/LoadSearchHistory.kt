package com.renlenex.bolanassist.ui.main

import android.content.Context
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
    // Entries are stored joined by "###"; a missing value reads as empty.
    val history = PreferenceMgr.getString(context, "historyList", "")
    withContext(Dispatchers.Main) {
        // Cleared even when nothing is stored.
        historyList.element.run {
            clear()
            if (!history.isNullOrEmpty()) {
                // Newest entry first, e.g. "a###b" gives [b, a].
                addAll(
                    history.split("###").reversed()
                )
            }
        }
    }
}
