/*
 * Play action: skips an empty address, otherwise posts it with postUrlNow as both the display name
 * and the video URL.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class PlayViewPlayAction (private val address: MutableState<String>, private val scope: CoroutineScope, private val loadAddress: MutableState<String>) : () -> Unit {
    override fun invoke() {
        if (address.value.isNotEmpty()) {
            postUrlNow(scope, loadAddress.value, address.value, address.value, null)
        }
    }
}
