/*
 * Robolectric tests that drive the MoreView tools screen through Compose semantics, hosted in a
 * bare ComponentActivity. show() launches that activity, sets MoreView as its content and records
 * every route the screen's navigation callback sends. Most work behind the buttons finishes later
 * on other threads, so the tests poll with waitFor, which keeps running the main looper until a
 * toast, dialog or node appears. Picture tools start a GET_CONTENT request, which pickImage
 * answers with a PNG of black words on white so that OCR and the colour picker read real pixels.
 */
package com.renlenex.bolanassist.ui.main

import android.app.Activity
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.renlenex.bolanassist.App
import com.renlenex.bolanassist.utils.UriUtils
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import com.yalantis.ucrop.view.GestureCropImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * With App as the application class, its own startup runs, and native graphics mode makes Canvas
 * draw real pixels that the OCR and colour tests read back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
// the OCR test's picture work outlives it and keeps the main looper busy: it runs after the screens it would hold up
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MoreViewTest {
    /**
     * An empty rule owns no activity of its own; it finds the composition that show() sets on the
     * activity launched through ActivityScenario.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Set only by show() and pickImage relies on it, so each test calls show() before touching it.
     */
    private lateinit var activity: ComponentActivity
    /**
     * The last test expects exactly one entry here, from its one in-app navigation.
     */
    private val routes = mutableListOf<String>()

    private fun show() {
        val app = ApplicationProvider.getApplicationContext<App>()
        // ActivityScenario resolves the activity through the package manager, so it is registered
        // there first; an entry that already exists is left as it is.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        ActivityScenario.launch(ComponentActivity::class.java).onActivity {
            activity = it
            it.setContent { MoreView { route -> routes.add(route) } }
        }
        // Lets the first composition settle before any node is looked up.
        compose.waitForIdle()
    }

    /**
     * Each round runs the callbacks that worker threads have posted to the main looper and then
     * sleeps 20 ms of real time so those threads can progress; after 20 s the final assertTrue
     * fails the test instead of hanging it.
     */
    private fun waitFor(what: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!what() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(what())
    }

    /** A picture with the words drawn into it, a line each far apart, handed back to the app's GetContent picker. */
    private fun pickImage(vararg words: String) {
        // The height is 160 px for one line plus 240 px for each extra line: two words give 400 px
        // with baselines at 100 and 340, and "red" gives 160 px with its baseline at 100.
        val bitmap = Bitmap.createBitmap(640, 160 + 240 * (words.size - 1), Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            words.forEachIndexed { i, w -> drawText(w, 30f, 100f + 240 * i, Paint().apply { textSize = 64f; color = Color.BLACK; isAntiAlias = true }) }
        }
        val png = File(activity.cacheDir, "words.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Takes the launch that the last click made; checking the action shows that the picker,
        // not some other screen, was opened.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // The file Uri comes back as an OK result to whichever launcher the screen registered for
        // that request.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
    }

    @Test
    fun translatesBothWaysAfterTheModelDownloadAndRefusesEmptyInput() {
        // The model must finish downloading before translating. An empty field gives only a prompt
        // toast, and the result shows the input tagged with its target language: Chinese goes to
        // en and English to zh.
        show()
        compose.onNodeWithText("下载模型").performClick()
        waitFor { ShadowToast.showedToast("模型下载完成") }
        compose.onNodeWithText("Google AI 翻译").performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "请输入文本" }
        compose.onNode(hasSetTextAction()).performTextInput("你好世界")
        compose.onNodeWithText("Google AI 翻译").performClick()
        waitFor { compose.onAllNodesWithTextCount("译文：\n[en] 你好世界") == 1 }
        // performTextInput appends, so the first text is cleared before the second is typed.
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("good morning")
        compose.onNodeWithText("Google AI 翻译").performClick()
        waitFor { compose.onAllNodesWithTextCount("译文：\n[zh] good morning") == 1 }
    }

    @Test
    fun ocrReadsTheCroppedPictureCopiesTheSelectedChipsAndKeepsTheServedVideo() {
        show()
        // This file sits under the app's root folder and must still exist after the OCR and crop
        // steps, which the last assertion checks.
        val video = File(UriUtils.getRootDir(activity), "video/cast.mp4").apply { parentFile!!.mkdirs(); writeText("v") }
        compose.onNodeWithText("图片文字识别").performClick()
        pickImage("HELLO", "WORLD")
        // the copy runs on a worker thread, then the crop screen is started; its crop action returns the cropped file
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // Robolectric does not run started activities itself, so the crop screen is built from the
        // captured intent and driven by hand.
        val crop = shadowOf(activity).nextStartedActivityForResult
        Robolectric.buildActivity(UCropActivity::class.java, crop.intent).use { controller ->
            val cropper = controller.setup().get()
            val image = cropper.findViewById(com.yalantis.ucrop.R.id.image_view_crop) as GestureCropImageView
            // The picture loads asynchronously, and the crop action needs a loaded image.
            waitFor { image.drawable != null }
            shadowOf(cropper).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop)
            // The crop is saved off the main thread, so the test waits for the screen to finish
            // before reading its result.
            waitFor { cropper.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(cropper).resultCode)
            val cropped = File(UCrop.getOutput(shadowOf(cropper).resultIntent)!!.path!!)
            assertTrue(cropped.name.startsWith("crop_") && cropped.exists())
            // The crop result is handed back to the requesting launcher, the same way the picker
            // result was.
            shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        }
        // Each recognised line becomes its own chip, so both words must appear exactly once.
        waitFor { compose.onAllNodesWithTextCount("HELLO") == 1 && compose.onAllNodesWithTextCount("WORLD") == 1 }
        compose.onNodeWithText("WORLD").performClick()
        compose.onNodeWithText("HELLO").performClick()
        compose.onNodeWithText("复制").performClick()
        compose.waitForIdle()
        // WORLD is tapped before HELLO yet the copy is "HELLOWORLD", so the selected chips are
        // joined with no separator in their on-screen order, not in the order they were tapped.
        assertEquals("HELLOWORLD", activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString())
        assertTrue(video.exists())
    }

    @Test
    fun colourPickerShowsTheHexAndCopiesIt() {
        show()
        // The item lies below the visible part of the scrolling list, so it is scrolled into view
        // before the click.
        compose.onNodeWithText("取色器").performScrollTo().performClick()
        pickImage("red")
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val flag = dialog.findViewById<android.widget.TextView>(com.renlenex.bolanassist.R.id.flag_color_code)!!.text.toString()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs anything the button click posted before the clipboard is read.
        shadowOf(Looper.getMainLooper()).idle()
        val clip = activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        // The code is # followed by eight uppercase hex digits, one pair of them for alpha. The
        // clip is the failure message, so a wrong format shows its value.
        assertTrue(clip, Regex("#[0-9A-F]{8}").matches(clip))
        assertEquals(clip, flag)
    }

    @Test
    fun clearsTheMagnetCacheShowsHelpVersionAndOpensTools() {
        // The 2048-byte file is written before show(), so the cache size is computed with it
        // present.
        val magnet = File(ApplicationProvider.getApplicationContext<App>().getExternalFilesDir(null), "magnet")
        File(magnet, "part.bin").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(2048)) }
        show()
        // The size is filled in after the first composition, so the test waits until the label no
        // longer reads 0B.
        waitFor { compose.onAllNodesWithTextCount("清除磁力缓存（0B）") == 0 }
        // The label includes the current size, so it is matched on its opening text only.
        compose.onNodeWithText("清除磁力缓存（", substring = true).performScrollTo().performClick()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已清除"))
        assertFalse(File(magnet, "part.bin").exists())
        compose.onNodeWithText("清除磁力缓存（0B）").assertExists()
        compose.onNodeWithText("磁力云播说明", substring = true).assertExists()
        compose.onNodeWithText("软件版本：6.0").assertExists()

        compose.onNodeWithText("文字转语音").performScrollTo().performClick()
        // The text-to-speech item navigates inside the app and adds its route, while the next two
        // items start activities instead: the app's browser with a url extra, then an ACTION_VIEW
        // intent.
        assertEquals(listOf(Screen.TTS.name), routes)
        compose.onNodeWithText("每日推荐").performScrollTo().performClick()
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals("com.renlenex.bolanassist.ui.browser.BrowserActivity", browser.component!!.className)
        assertEquals("https://tools.example", browser.getStringExtra("url"))
        compose.onNodeWithText("AI工具集").performScrollTo().performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
    }

    /**
     * Counts matching nodes without asserting, so waitFor can poll for none or exactly one;
     * onNodeWithText would throw in both cases.
     */
    private fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithTextCount(text: String, substring: Boolean = false) =
        onAllNodes(androidx.compose.ui.test.hasText(text, substring)).fetchSemanticsNodes().size
}
