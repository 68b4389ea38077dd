/*
 * If loadAddress is non-empty, loads that subscription on the IO dispatcher and posts the result
 * to address on the main dispatcher. If loadAddress is empty, nothing is launched.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.runtime.MutableState
import com.renlenex.bolanassist.service.SubService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun loadSubUrlIfSet(
    loadAddress: MutableState<String>,
    scope: CoroutineScope,
    address: MutableState<String>,
) {
    if (loadAddress.value.isNotEmpty()) {
        scope.launch(Dispatchers.IO) {
            try {
                SubService.loadSubUrl(loadAddress.value) { u ->
                    scope.launch(Dispatchers.Main) {
                        // A null result clears the address to an empty string.
                        address.value = u ?: ""
                    }
                }
            } catch (e: Exception) {
                // loading failures are ignored
            }
        }
    }
}
