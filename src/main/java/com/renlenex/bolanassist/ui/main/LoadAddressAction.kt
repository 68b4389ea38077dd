/*
 * When invoked, copies the current address into loadAddress, which loadSubUrlIfSet checks and
 * loads from.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.runtime.MutableState

internal class LoadAddressAction(
    private val loadAddress: MutableState<String>,
    private val address: MutableState<String>
) :
    (() -> Unit) {
    override fun invoke() {
        loadAddress.value = address.value
    }

}
