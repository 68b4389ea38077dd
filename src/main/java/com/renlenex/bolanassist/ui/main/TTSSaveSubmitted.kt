package com.renlenex.bolanassist.ui.main

import android.content.Context
import android.speech.tts.TextToSpeech
import com.renlenex.bolanassist.utils.ToastMgr

// Tells the user that a conversion task was submitted successfully
internal fun showSaveSubmitted(result: Int, ctx: Context) {
    // A toast appears only on SUCCESS; any other result stays silent here.
    if (result == TextToSpeech.SUCCESS) {
        ToastMgr.shortBottomCenter(ctx, "已提交任务，转换需要时间，请稍候")
    }
}
