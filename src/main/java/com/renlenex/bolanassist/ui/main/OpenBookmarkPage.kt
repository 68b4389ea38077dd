/*
 * Opens BookmarkActivity from the given context when invoked, so it fits anywhere a no-argument
 * callback is expected.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import android.content.Intent
import com.renlenex.bolanassist.ui.browser.BookmarkActivity

internal class OpenBookmarkPage(private val context: Context) : () -> Unit {
    override fun invoke() {
        context.startActivity(
            Intent(
                context,
                BookmarkActivity::class.java
            )
        )
    }
}
