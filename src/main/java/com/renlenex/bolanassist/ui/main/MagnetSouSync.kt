/*
 * Brings the sou state in line with the stored "sou" preference, which falls back to "bing" when
 * nothing is stored.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context

import androidx.compose.runtime.MutableState

import com.renlenex.bolanassist.utils.PreferenceMgr

internal class MagnetSouSync(
    private val context: Context,
    private val sou: MutableState<String>,
) {
    fun invoke() {
        val latest = PreferenceMgr.getString(context, "sou", "bing")
        // The state is written only when the values differ, so an unchanged preference causes no
        // write.
        if (latest != souOf(sou)) setSou(sou, latest!!)
    }
}
