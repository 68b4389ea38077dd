/*
 * Click handler for the 8 option: it calls setThreadsExpanded with false, stores 8 under the
 * "threads" preference key, then sets the threads state to 8.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import androidx.compose.runtime.MutableState
import com.renlenex.bolanassist.utils.PreferenceMgr

internal class ThreadCount8(
    private val ctx: Context,
    private val threadsExpanded: MutableState<Boolean>,
    private val threads: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        setThreadsExpanded(threadsExpanded, false)
        PreferenceMgr.put(ctx, "threads", 8)
        setThreads(threads, 8)
    }
}
