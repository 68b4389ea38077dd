/*
 * Persists search keys under "historyList" as one string, e.g. ["a", "b"] is stored as "a###b".
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import com.renlenex.bolanassist.utils.PreferenceMgr

internal suspend fun saveSearchHistory(context: Context, keys: List<String>) {
    PreferenceMgr.put(
        context,
        "historyList",
        keys.joinToString("###")
    )
}
