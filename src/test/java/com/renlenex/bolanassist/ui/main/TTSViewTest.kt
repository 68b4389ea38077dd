/*
 * A Robolectric test of TTSView's speech screen. A speech-engine service is added to the shadow
 * package manager and made the default synthesizer, so the TextToSpeech that the view creates
 * finds it, and the test reports that instance's initialisation by hand through its shadow. It
 * then checks that empty input is refused, that text is spoken with QUEUE_FLUSH, that the text is
 * saved to an mp3 and offered through a chooser, and that choosing an engine replaces the instance
 * and keeps the progress listener.
 */
package com.renlenex.bolanassist.ui.main

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.provider.Settings
import android.speech.tts.TextToSpeech
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TTSViewTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun speaksSavesToFileAndSharesAndRefusesEmptyInput() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Lets ActivityScenario resolve the bare activity that hosts the view.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        // one installed speech engine, as on a phone
        val engine = ComponentName("org.example.tts", "org.example.tts.Service")
        // Engines are found as services answering the TTS service action in the default category,
        // so the service needs both the entry and this filter.
        shadowOf(app.packageManager).addServiceIfNotPresent(engine)
        shadowOf(app.packageManager).addIntentFilterForService(engine,
            IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        // The engine button shows this package name, which the test later clicks by its label.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.TTS_DEFAULT_SYNTH, engine.packageName)
        lateinit var activity: ComponentActivity
        ActivityScenario.launch(ComponentActivity::class.java).onActivity {
            activity = it
            it.setContent { TTSView() }
        }
        compose.waitForIdle()
        // The view's own instance, since it is the last TextToSpeech created.
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Initialisation is reported by calling the listener the view registered, with SUCCESS.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)

        compose.onNodeWithText("文字转语音").performClick()
        compose.waitForIdle()
        // Nothing is spoken for an empty field; only the prompt toast appears.
        assertEquals("请先输入文本", ShadowToast.getTextOfLatestToast())

        compose.onNode(hasSetTextAction()).performTextInput("你好世界")
        compose.onNodeWithText("文字转语音").performClick()
        assertEquals("你好世界", tts.lastSpokenText)
        // QUEUE_FLUSH drops anything still queued, so the new text replaces it.
        assertEquals(TextToSpeech.QUEUE_FLUSH, tts.queueMode)

        // Sets the result that the shadow gives for the next synthesizeToFile call, so it must
        // come before the click that saves.
        tts.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS)
        compose.onNodeWithText("转存为文件").performClick()
        // the file is written on the IO dispatcher; the toast and chooser come back on the main looper
        val deadline = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s, running main-looper callbacks and sleeping 20 ms of real time
        // between checks.
        while (!ShadowToast.showedToast("转换完成，请选择发送应用") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(ShadowToast.showedToast("转换完成，请选择发送应用"))
        val saved = tts.lastSynthesizeToFile
        // The file lands in the video folder of the app's external files directory.
        assertEquals(File(activity.getExternalFilesDir(null), "video"), saved.parentFile)
        assertTrue(saved.name.endsWith(".mp3") && saved.exists())
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The String-only getParcelableExtra is deprecated from API 33.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("audio/*", send.type)

        // choosing an engine releases the old one and keeps the save listener on the new one
        compose.onNodeWithText("语音引擎：org.example.tts").performClick()
        // Picks the first engine that the current instance lists.
        compose.onNodeWithText(ShadowTextToSpeech.getLastTextToSpeechInstance().engines[0].label).performClick()
        compose.waitForIdle()
        assertTrue(tts.isShutdown)
        // The engine change builds a new instance, whose initialisation is again reported by hand.
        val next = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        next.onInitListener.onInit(TextToSpeech.SUCCESS)
        compose.waitForIdle()
        // The listener is set again on the new instance, so saving still reports its progress.
        assertTrue(next.utteranceProgressListener is TTSProgressListener)
    }
}
