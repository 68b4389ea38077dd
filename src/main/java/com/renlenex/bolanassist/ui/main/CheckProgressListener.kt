/*
 * Throttles progress from the validity check, writing "done/total" to the progress state at most
 * once per 50 ms, except in the final stretch.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

/** 防抖更新进度（约 20 FPS） */
private const val PROGRESS_DEBOUNCE_MS = 50L

internal class CheckProgressListener(
    private val lastUpdate: Ref.LongRef,
    private val progress: MutableState<String>,
) : (Int, Int) -> Unit {
    override fun invoke(total: Int, done: Int) {
        val now = System.currentTimeMillis()
        // The last few counts bypass the throttle: with total 500 and done 495, the gap is 5,
        // which is under 10, so the state updates even 10 ms after the previous write.
        if (now - lastUpdate.element > PROGRESS_DEBOUNCE_MS || total - done < 10) {
            lastUpdate.element = now
            progress.value = "$done/$total"
        }
    }
}
