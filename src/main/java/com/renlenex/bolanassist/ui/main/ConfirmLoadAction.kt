/*
 * Closes the confirm dialog, then hands the current text to LiveModel.loadContent with a
 * SearchTextHandler sharing the same text state, scope and context, so the handler can replace the
 * text and report the outcome.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context

import androidx.compose.runtime.MutableState

import com.renlenex.bolanassist.service.LiveModel

import kotlinx.coroutines.CoroutineScope

class ConfirmLoadAction(
    private val dialogShow: MutableState<Boolean>,
    private val text: MutableState<String>,
    private val scope: CoroutineScope,
    private val ctx: Context
) : () -> Unit {

    override fun invoke() {
        // The dialog is hidden before the load starts, not after it finishes.
        dialogShow.value = false
        LiveModel.loadContent(text.value, SearchTextHandler(text, scope, ctx))
    }
}
