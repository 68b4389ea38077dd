/*
 * Checks whether a last parsed address is stored, and either shows a centered toast saying it is
 * empty or opens the dropdown menu by setting the shared expanded flag to true.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context

import androidx.compose.runtime.MutableState

import com.renlenex.bolanassist.utils.PreferenceMgr
import com.renlenex.bolanassist.utils.ToastMgr

class LoadLastUrlAction(
    private val context: Context,
    private val expandedState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val lastUrl = PreferenceMgr.getString(context, "lastUrl", "")
        // A null or empty stored value counts as no history, so the menu stays closed.
        if (lastUrl.isNullOrEmpty()) {
            ToastMgr.shortCenter(context, "历史解析地址为空")
        } else {
            expandedState.value = true
        }
    }
}
