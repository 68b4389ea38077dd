/*
 * Updates the subscription URL in the background: each invoke launches on Dispatchers.IO, reads
 * the current loadAddress and address values there, passes them to SubService.updateSubUrl, and
 * shows the callback's result through showUpdateResult on Dispatchers.Main.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.runtime.MutableState
import com.renlenex.bolanassist.service.SubService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ManageViewLoadAction (private val scope: CoroutineScope, private val loadAddress: MutableState<String>, private val address: MutableState<String>) : () -> Unit {
    override fun invoke() {
        scope.launch(Dispatchers.IO) {
            // The update result is handled back on the main thread
            SubService.updateSubUrl(loadAddress.value, address.value) { s ->
                scope.launch(Dispatchers.Main) {
                    showUpdateResult(s)
                }
            }
        }
    }
}
