/*
 * Opens HistoryActivity from the given context when invoked, so it can be passed directly where a
 * no-argument click callback is expected.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import android.content.Intent
import com.renlenex.bolanassist.ui.browser.HistoryActivity

/**
 * 打开历史记录页面
 */
internal class OpenHistoryPage(private val context: Context) : () -> Unit {
    override fun invoke() {
        context.startActivity(
            Intent(
                context,
                HistoryActivity::class.java
            )
        )
    }
}
