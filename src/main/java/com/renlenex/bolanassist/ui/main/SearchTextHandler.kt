/*
 * Receives a loaded string, stores it into the shared text state when it is usable, and shows a
 * success or failure notice on the main dispatcher.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

//loadContent 的结果回调：内容非空且有变化时更新文本

class SearchTextHandler(
    private val text: MutableState<String>,
    private val scope: CoroutineScope,
    private val ctx: Context
) : (String) -> Unit {
    override fun invoke(result: String) {
        // An empty result and one equal to the current text both count as failure, so reloading
        // identical content shows the failed notice.
        if (result.isNotEmpty() && result != text.value) {
            text.value = result
            // The notice is launched on Dispatchers.Main in the given scope; the text update just
            // before it runs on the calling thread.
            scope.launch(Dispatchers.Main) {
                showLoadComplete(ctx)
            }
        } else {
            scope.launch(Dispatchers.Main) {
                showRemoteLoadFailed(ctx)
            }
        }
    }
}
