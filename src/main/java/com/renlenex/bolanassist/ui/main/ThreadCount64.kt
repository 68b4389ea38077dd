/*
 * Click handler for the 64 option: it calls setThreadsExpanded with false, stores 64 under the
 * "threads" preference key, then sets the threads state to 64.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import androidx.compose.runtime.MutableState
import com.renlenex.bolanassist.utils.PreferenceMgr

internal class ThreadCount64(
    private val ctx: Context,
    private val threadsExpanded: MutableState<Boolean>,
    private val threads: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        setThreadsExpanded(threadsExpanded, false)
        PreferenceMgr.put(ctx, "threads", 64)
        setThreads(threads, 64)
    }
}
