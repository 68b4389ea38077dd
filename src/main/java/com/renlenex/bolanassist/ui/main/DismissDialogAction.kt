/*
 * A no-argument callback that hides a dialog by clearing its shared visibility flag.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.runtime.MutableState

class DismissDialogAction(private val dialogShow: MutableState<Boolean>) : () -> Unit {

    override fun invoke() {
        dialogShow.value = false
    }
}
