/*
 * Runs when parsed channel items arrive. If nothing usable was parsed, it either sets the dialog
 * flag (when the text starts with http) or shows a format toast. Otherwise it sets loading and
 * starts LiveModel.checkValid, whose progress and result listeners write back to the same Compose
 * states.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import androidx.compose.runtime.MutableState
import com.renlenex.bolanassist.service.LiveModel
import com.renlenex.bolanassist.service.model.LiveItem
import com.renlenex.bolanassist.utils.ToastMgr
import kotlin.jvm.internal.Ref

internal class CheckItemsHandler(
    private val text: MutableState<String>,
    private val dialogShow: MutableState<Boolean>,
    private val ctx: Context,
    private val loading: MutableState<Boolean>,
    private val threads: MutableState<Int>,
    private val timeout: MutableState<Int>,
    private val progress: MutableState<String>,
    private val copyShow: MutableState<Boolean>,
) : (ArrayList<LiveItem>) -> Unit {
    override fun invoke(items: ArrayList<LiveItem>) {
        // Items count as usable when there are at least two, or when there is one item with
        // non-empty children; a lone item with null or empty children counts as nothing parsed.
        if (items.isEmpty() || (items.size == 1 && items[0].children.isNullOrEmpty())) {
            if (text.value.startsWith("http")) { dialogShow.value = true } else {
                ToastMgr.shortBottomCenter(ctx, "未解析到频道地址，请确认格式正确")
            }
            return
        }
        loading.value = true
        // The fresh LongRef starts at 0, so the first progress callback always passes the 50 ms
        // check.
        val lastUpdate = Ref.LongRef()
        LiveModel.checkValid(
            text.value,
            items,
            getThreads(threads),
            getTimeout(timeout),
            CheckProgressListener(lastUpdate, progress),
            CheckResultListener(loading, text, progress, copyShow, ctx),
        )
    }
}
