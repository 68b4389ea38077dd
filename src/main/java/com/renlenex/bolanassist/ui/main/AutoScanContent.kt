/*
 * Shows AutoScanView and handles its result. Any result clears scanning. A non-empty result is
 * copied into both address and loadAddress, and an empty one leaves them unchanged.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun AnimatedVisibilityScope.AutoScanContent(
    scanning: MutableState<Boolean>,
    address: MutableState<String>,
    loadAddress: MutableState<String>,
) {
    AutoScanView {
        println("scan ok: $it")
        scanning.value = false
        if (it.isNotEmpty()) {
            address.value = it
            loadAddress.value = it
        }
    }
}
