/*
 * Click handler for the 16 option: it calls setThreadsExpanded with false, stores 16 under the
 * "threads" preference key, then sets the threads state to 16.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import androidx.compose.runtime.MutableState
import com.renlenex.bolanassist.utils.PreferenceMgr

internal class ThreadCount16(
    private val ctx: Context,
    private val threadsExpanded: MutableState<Boolean>,
    private val threads: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        setThreadsExpanded(threadsExpanded, false)
        PreferenceMgr.put(ctx, "threads", 16)
        setThreads(threads, 16)
    }
}
