/*
 * Contract that turns an image path into a crop intent tinted with the given color, then turns the
 * result code back into a Uri. parseResult's fallback reuses the path saved by createIntent, so
 * createIntent must run first on the same instance.
 */
package com.renlenex.bolanassist.ui.main

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.yalantis.ucrop.UCrop
import java.io.File

class CropLauncher(private val color: Color) : ActivityResultContract<String, Uri?>() {
    /**
     * Stays empty until createIntent first runs.
     */
    private var input = ""

    override fun createIntent(context: Context, input: String): Intent {
        this.input = input
        return buildPhotoClipIntent(
            context,
            input,
            color.toArgb()
        )
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
        return when (resultCode) {
            // uCrop reads the cropped image's Uri from the result intent.
            RESULT_OK -> UCrop.getOutput(intent!!)
            RESULT_CANCELED -> null
            // Any other result falls back to the uncropped input file
            else    -> Uri.fromFile(File(input))
        }
    }
}
