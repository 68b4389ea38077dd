/*
 * Runs a Runnable on the IO dispatcher in GlobalScope, detached from callers and without waiting
 * for it to finish.
 */
package com.renlenex.bolanassist.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object HeavyTaskUtil {

    fun executeNewTask(runnable: Runnable) {
        GlobalScope.launch(Dispatchers.IO) {
            runnable.run()
        }
    }
}
