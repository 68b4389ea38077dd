package com.renlenex.bolanassist.ui.main

import android.content.Context

import androidx.compose.runtime.MutableState

import com.renlenex.bolanassist.utils.ToastMgr

// 辅助函数：处理下载完成
internal fun onDownloadComplete(
    ctx: Context,
    modelDownloaded: MutableState<Int>
): (Void?) -> Unit = {
    TranslateViewStates.setModelDownloaded(modelDownloaded, 1)
    ToastMgr.shortBottomCenter(ctx, "模型下载完成")
}
