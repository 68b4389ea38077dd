/*
 * Switches the download engine: it releases the current one and changes engine, then shows a
 * bottom toast naming the engine. The name is read after the change, so the toast names the new
 * engine.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context

import com.renlenex.bolanassist.ui.thunder.ThunderManager
import com.renlenex.bolanassist.utils.ToastMgr

class ThunderEngineSwitchAction(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        ThunderManager.release()
        ThunderManager.changeEngine()
        ToastMgr.shortBottomCenter(
            context,
            "已切换引擎为" + (if (ThunderManager.engine == "") "Thunder" else "torrent4j")
        )
    }
}
