/*
 * Click handler for the 30 option: it calls setTimeoutExpanded with false, stores 30 under the
 * "timeout" preference key, then sets the timeout state to 30.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import androidx.compose.runtime.MutableState
import com.renlenex.bolanassist.utils.PreferenceMgr

internal class TimeoutSeconds30(
    private val ctx: Context,
    private val timeoutExpanded: MutableState<Boolean>,
    private val timeout: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        setTimeoutExpanded(timeoutExpanded, false)
        PreferenceMgr.put(ctx, "timeout", 30)
        setTimeout(timeout, 30)
    }
}
