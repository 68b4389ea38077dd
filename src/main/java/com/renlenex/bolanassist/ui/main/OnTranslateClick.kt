/*
 * Builds the translate button handler as a small state machine over the download flag. A value of
 * 1 translates the current input, 0 ignores taps while a download runs, and -1 starts a model
 * download. The flag is set to 0 before the download starts, so repeated taps do nothing until
 * onDownloadComplete sets it to 1 or a failure puts it back to -1 for a retry.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context

import androidx.compose.runtime.MutableState

import com.google.mlkit.nl.translate.Translator
import com.renlenex.bolanassist.utils.StringUtil
import com.renlenex.bolanassist.utils.ToastMgr

// 辅助函数：处理翻译按钮点击事件
internal fun onTranslateClick(
    englishChineseTranslator: Translator,
    chineseEnglishTranslator: Translator,
    ctx: Context,
    modelDownloaded: MutableState<Int>,
    input: MutableState<String>,
    translatedText: MutableState<String>
): () -> Unit = {
    when (TranslateViewStates.getModelDownloaded(modelDownloaded)) {
        1 -> {
            // 模型已下载，执行翻译
            if (TranslateViewStates.getInput(input).isNotEmpty()) {

                // Uses the same rule as onModelsLoaded: any Chinese character in the input selects
                // the Chinese-to-English translator.
                val translator = if (
                    StringUtil.containsChinese(TranslateViewStates.getInput(input))
                ) chineseEnglishTranslator else englishChineseTranslator

                val translateTask =
                    translator.translate(TranslateViewStates.getInput(input))
                translateTask.addOnSuccessListener(translatedTextSetter(translatedText))
                    .addOnFailureListener { e ->
                        ToastMgr.shortBottomCenter(ctx, "出错：" + e.message)
                    }
            } else {
                // Empty input never reaches a translator.
                ToastMgr.shortBottomCenter(ctx, "请输入文本")
            }
        }

        0 -> {} // 正在下载，不做任何事

        -1 -> {
            // 尝试下载模型
            TranslateViewStates.setModelDownloaded(modelDownloaded, 0)
            // Only the English-to-Chinese translator's model is requested here.
            englishChineseTranslator.downloadModelIfNeeded()
                .addOnSuccessListener(onDownloadComplete(ctx, modelDownloaded))
                .addOnFailureListener { e ->
                    TranslateViewStates.setModelDownloaded(modelDownloaded, -1)
                    ToastMgr.shortBottomCenter(
                        ctx,
                        "下载出错：" + e.message
                    )
                }
        }
    }
}
