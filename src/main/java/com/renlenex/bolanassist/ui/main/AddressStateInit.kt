package com.renlenex.bolanassist.ui.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.renlenex.bolanassist.ActivityManager
import com.renlenex.bolanassist.utils.PreferenceMgr

/**
 * Each call returns a new state, never a shared instance, holding the address that the last
 * scan saved under "sub" (or "").
 */
internal object AddressStateInit : (() -> MutableState<String>) {
    override fun invoke(): MutableState<String> {
        return mutableStateOf(PreferenceMgr.getString(ActivityManager.getInstance().currentActivity, "sub", "") ?: "")
    }
};
