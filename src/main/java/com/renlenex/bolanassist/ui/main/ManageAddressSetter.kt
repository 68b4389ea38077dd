/*
 * Callback that writes each URL it receives into the wrapped address state.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.runtime.MutableState

internal class ManageAddressSetter(private val address: MutableState<String>) :
    (String) -> Unit {
    override fun invoke(url: String) {
        address.value = url
    }

}
