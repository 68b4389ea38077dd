/*
 * Suspend wrappers around ToastMgr.shortBottomCenter for the remote-URL load failure and
 * load-complete messages.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import com.renlenex.bolanassist.utils.ToastMgr

internal suspend fun showRemoteLoadFailed(ctx: Context) {
    ToastMgr.shortBottomCenter(ctx, "加载远程网址失败")
}

internal suspend fun showLoadComplete(ctx: Context) {
    ToastMgr.shortBottomCenter(ctx, "加载完成")
}
