/*
 * A callback that makes "Yandex" the selection: it passes false to setMagnetExpanded, stores
 * "Yandex" under the "sou" preference key, then sets the sou state.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context

import androidx.compose.runtime.MutableState

import com.renlenex.bolanassist.utils.PreferenceMgr

internal class MagnetSouYandexSelect(
    private val context: Context,
    private val expanded: MutableState<Boolean>,
    private val sou: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setMagnetExpanded(expanded, false)
        // The capital Y must match the label's case-sensitive comparison.
        PreferenceMgr.put(context, "sou", "Yandex")
        setSou(sou, "Yandex")
    }
}
