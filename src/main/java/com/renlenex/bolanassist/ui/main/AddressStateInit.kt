package com.renlenex.bolanassist.ui.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.renlenex.bolanassist.App
import com.renlenex.bolanassist.utils.PreferenceMgr

/**
 * Each call returns a new state, never a shared instance, holding the address that the last
 * scan saved under "sub" (or "").
 */
internal object AddressStateInit : (() -> MutableState<String>) {
    override fun invoke(): MutableState<String> {
        return mutableStateOf(PreferenceMgr.getString(App.instance(), "sub", "") ?: "")
    }
};
