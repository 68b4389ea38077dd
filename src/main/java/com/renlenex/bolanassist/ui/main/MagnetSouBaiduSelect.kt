/*
 * A callback that makes "baidu" the selection: it passes false to setMagnetExpanded, stores
 * "baidu" under the "sou" preference key, then sets the sou state.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context

import androidx.compose.runtime.MutableState

import com.renlenex.bolanassist.utils.PreferenceMgr

internal class MagnetSouBaiduSelect(
    private val context: Context,
    private val expanded: MutableState<Boolean>,
    private val sou: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setMagnetExpanded(expanded, false)
        // MagnetSouSync reads this key back, so the stored value must match exactly.
        PreferenceMgr.put(context, "sou", "baidu")
        setSou(sou, "baidu")
    }
}
