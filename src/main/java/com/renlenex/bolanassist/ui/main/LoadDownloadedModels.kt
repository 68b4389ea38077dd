/*
 * Starts the asynchronous query for downloaded ML Kit translation models and passes the result to
 * onModelsLoaded, which sets the download flag and may translate pending text. If the query fails,
 * the flag is set to -1, the value that onTranslateClick treats as needing a download.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context

import androidx.compose.runtime.MutableState

import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.nl.translate.TranslateRemoteModel
import com.google.mlkit.nl.translate.Translator

/**
 * Returns right away, and every state change happens later in the task listeners.
 */
internal fun loadDownloadedModels(
    modelManager: RemoteModelManager,
    dealText: String?,
    chineseEnglishTranslator: Translator,
    englishChineseTranslator: Translator,
    modelDownloaded: MutableState<Int>,
    input: MutableState<String>,
    translatedText: MutableState<String>,
    ctx: Context
) {
    // 获取已下载模型列表
    modelManager.getDownloadedModels(TranslateRemoteModel::class.java)
        .addOnSuccessListener(
            onModelsLoaded(
                dealText,
                chineseEnglishTranslator,
                englishChineseTranslator,
                modelDownloaded,
                input,
                translatedText,
                ctx,
            )
        )
        .addOnFailureListener { TranslateViewStates.setModelDownloaded(modelDownloaded, -1) }
}
