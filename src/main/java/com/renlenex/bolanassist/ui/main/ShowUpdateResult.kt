/*
 * Shows a short toast at the bottom: a success message when error is null or empty, otherwise the
 * error text.
 */
package com.renlenex.bolanassist.ui.main

import com.renlenex.bolanassist.App
import com.renlenex.bolanassist.utils.ToastMgr

internal fun showUpdateResult(error: String?) {
    if (error.isNullOrEmpty()) {
        ToastMgr.shortBottomCenter(App.instance(), "更新成功")
    } else {
        ToastMgr.shortBottomCenter(App.instance(), "出错：$error")
    }
}
