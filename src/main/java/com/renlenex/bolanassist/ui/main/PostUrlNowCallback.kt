/*
 * Turns a post result into a toast on Dispatchers.Main: a null or empty error shows the success
 * message, and any other string is shown after an error prefix.
 */
package com.renlenex.bolanassist.ui.main

import com.renlenex.bolanassist.App
import com.renlenex.bolanassist.utils.ToastMgr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PostUrlNowCallback (private val scope: CoroutineScope) : (String?) -> Unit {
    override fun invoke(error: String?) {
        scope.launch(Dispatchers.Main) {
            if (error.isNullOrEmpty()) {
                ToastMgr.shortBottomCenter(App.instance(), "投放成功")
            } else {
                ToastMgr.shortBottomCenter(App.instance(), "出错：" + error)
            }
        }
    }
}
