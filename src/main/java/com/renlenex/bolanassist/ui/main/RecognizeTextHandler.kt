/*
 * Runs ML Kit text recognition on the image at a given path and feeds the result into Compose
 * state. The path is published first, then recognition runs asynchronously. On success,
 * RecognizedTextCollector takes the result; on failure, a short toast shows the error message.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognizer
import com.renlenex.bolanassist.utils.ToastMgr
import java.io.File

internal class RecognizeTextHandler(private val recognizer: TextRecognizer,
    private val ctx: Context,
    private val imageFilePath: MutableState<String>,
    private val resultText: SnapshotStateList<String>,
    private val selectText: SnapshotStateMap<Int, Boolean>
) : (String) -> Unit {
    override fun invoke(path: String) {
        // This is set before recognition starts, so the shown image path updates even if
        // recognition fails.
        imageFilePath.value = path

        val image = InputImage.fromFilePath(ctx, Uri.fromFile(File(path)))
        recognizer.process(image)
            .addOnSuccessListener(RecognizedTextCollector(resultText, selectText))
            .addOnFailureListener {
                ToastMgr.shortCenter(ctx, "出错：" + it.message)
            }
    }
}
