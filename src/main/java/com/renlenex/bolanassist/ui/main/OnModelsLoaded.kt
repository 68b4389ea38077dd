/*
 * Builds the success callback for the downloaded-model query. It sets the download flag from the
 * model count and, when the models are ready, loads any pending text into the input and translates
 * it at once. The result reaches the screen through translatedTextSetter, and a failure only shows
 * a toast.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context

import androidx.compose.runtime.MutableState

import com.google.mlkit.nl.translate.TranslateRemoteModel
import com.google.mlkit.nl.translate.Translator
import com.renlenex.bolanassist.utils.StringUtil
import com.renlenex.bolanassist.utils.ToastMgr

// 辅助函数：处理已下载模型加载结果
internal fun onModelsLoaded(
    dealText: String?,
    chineseEnglishTranslator: Translator,
    englishChineseTranslator: Translator,
    modelDownloaded: MutableState<Int>,
    input: MutableState<String>,
    translatedText: MutableState<String>,
    ctx: Context
): (Set<TranslateRemoteModel>) -> Unit = { models ->
    //判断是否已下载完成中英模型，如果下载了，则变量modelDownloaded为1，否则为-1
    TranslateViewStates.setModelDownloaded(modelDownloaded, if (models.size == 2) 1 else -1)

    if (TranslateViewStates.getModelDownloaded(modelDownloaded) == 1) {
        //如果有待处理文本，则加载到文本框中，并且自动翻译
        if (!dealText.isNullOrEmpty()) {
            // Reached only when exactly two models were returned, which sets the flag to 1; one or
            // three models leave it at -1, and null or empty pending text leaves the input
            // untouched.
            TranslateViewStates.setInput(input, dealText)

            // For example, "你好" contains Chinese and goes to the Chinese-to-English translator,
            // while "hello" goes English to Chinese.
            val translator = if (
                StringUtil.containsChinese(TranslateViewStates.getInput(input))
            ) chineseEnglishTranslator else englishChineseTranslator

            val translateTask =
                translator.translate(TranslateViewStates.getInput(input))
            translateTask.addOnSuccessListener(translatedTextSetter(translatedText))
                .addOnFailureListener { e ->
                    ToastMgr.shortBottomCenter(ctx, "出错：" + e.message)
                }
        }
    }
}
