/*
 * Refreshes the given state with the cache size text from ThunderManager, replacing whatever it
 * held.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.runtime.MutableState

import com.renlenex.bolanassist.ui.thunder.ThunderManager

internal fun loadCacheSize(cacheSize: MutableState<String>) {
    cacheSize.value = ThunderManager.getCacheSize()
}
