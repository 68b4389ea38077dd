/*
 * A callable dismiss handler that sets the caller's thunderMoveShow flag to false.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.runtime.MutableState

class ThunderMoveDismiss(private val thunderMoveShow: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        thunderMoveShow.value = false
    }
}
