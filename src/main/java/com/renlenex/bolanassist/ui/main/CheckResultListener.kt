/*
 * Final callback of the validity check. It clears loading and progress, replaces the input text
 * with the checked result, sets the copy flag and shows the counts in a toast.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import androidx.compose.runtime.MutableState
import com.renlenex.bolanassist.utils.ToastMgr

internal class CheckResultListener(
    private val loading: MutableState<Boolean>,
    private val text: MutableState<String>,
    private val progress: MutableState<String>,
    private val copyShow: MutableState<Boolean>,
    private val ctx: Context,
) : (String, Int, Int) -> Unit {
    override fun invoke(result: String, total: Int, removed: Int) {
        loading.value = false
        text.value = result
        progress.value = ""
        copyShow.value = true
        // The remaining count is total minus removed; for example, total 120 with 20 removed
        // reports 100 valid addresses.
        ToastMgr.longCenter(ctx, "校验完成，已剔除${removed}条失效地址，剩余${total - removed}条有效地址")
    }
}
