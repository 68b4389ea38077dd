/*
 * Builds a click handler that force-copies a fixed text to the clipboard through ClipboardUtil.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context

import com.renlenex.bolanassist.utils.ClipboardUtil

internal fun copyCodeAction(ctx: Context): () -> Unit = {
    ClipboardUtil.copyToClipboardForce(ctx, "示例公众号")
}
