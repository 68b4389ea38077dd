/*
 * Supplies one shared popUpTo block that makes navigation save the state of the destinations it
 * pops.
 */
package com.renlenex.bolanassist.ui.main

import androidx.navigation.PopUpToBuilder

/**
 * 弹出回退栈时保存页面状态
 * */
internal object PopUpToSaveState : (PopUpToBuilder) -> Unit {
    override fun invoke(opt: PopUpToBuilder) {
        opt.saveState = true
    }
}
