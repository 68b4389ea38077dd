package com.renlenex.bolanassist.ui.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Each call returns a new empty state, never a shared instance.
 */
internal object AddressStateInit : (() -> MutableState<String>) {
    override fun invoke(): MutableState<String> {
        return mutableStateOf("")
    }
};
