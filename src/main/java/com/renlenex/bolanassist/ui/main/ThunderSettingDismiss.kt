/*
 * A callable dismiss handler that sets the caller's thunderSettingShow flag to false.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.runtime.MutableState

class ThunderSettingDismiss(private val thunderSettingShow: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        thunderSettingShow.value = false
    }
}
