/*
 * Runs the live/cast screen end to end against a real CastReceiver on 127.0.0.1. The tests cover
 * scanning for the receiver, editing its live-source address, posting a local video, a subtitle
 * and a typed URL, and the error once the receiver stops. Intents for file picking are answered
 * through the activity shadow. Waits keep idling the main looper so that toasts and
 * main-dispatcher work complete. tearDown stops both the receiver and the app's web server, so
 * each test starts without either running.
 */
package com.renlenex.bolanassist.ui.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import castreceiver.CastReceiver
import com.renlenex.bolanassist.App
import com.renlenex.bolanassist.ui.service.DlanForegroundService
import com.renlenex.bolanassist.utils.PreferenceMgr
import com.renlenex.bolanassist.webserver.WebServerManager
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class LiveViewTest {
    val rule = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(RegisterComponentActivity()).around(rule)

    /**
     * A fresh receiver per test instance. It records each post in played and exposes subUrl and
     * listeningPort.
     */
    private val receiver = CastReceiver()

    @After
    fun tearDown() {
        receiver.stop()
        WebServerManager.instance().stopServer()
    }

    /**
     * Text fields are found by position. Index 1 is the live-source field and index 2 the URL
     * field, and each is scrolled into view before use.
     */
    private fun field(i: Int) = rule.onAllNodes(hasSetTextAction())[i].performScrollTo()
    /**
     * The cast buttons share one label, so the index pairs each one with the field of the same
     * index.
     */
    private fun castButton(i: Int) = rule.onAllNodesWithText("使用管理器投放")[i].performScrollTo()
    // posts to the main thread (toasts, Dispatchers.Main) run while waiting
    private fun waitFor(cond: () -> Boolean) = rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); cond() }
    /**
     * Only compares the latest toast, so a later toast replacing the wanted one makes the wait
     * time out.
     */
    private fun waitForToast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Clicks the picker button, checks that it asked for ACTION_GET_CONTENT, then answers that
     * request with RESULT_OK and a file URI.
     */
    private fun pick(label: String, file: File) {
        rule.onNodeWithText(label).performClick()
        val request = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(rule.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun scanLiveSourceAndCastingReachTheReceiver() {
        rule.setContent { LiveView() }
        // no receiver yet: the scan ends without an address
        rule.onNodeWithText("自动扫描").performClick()
        waitFor { rule.onAllNodesWithText("正在自动扫描局域网...").fetchSemanticsNodes().isEmpty() }
        // The scan found no address, so the live-source cast button stays disabled.
        castButton(1).assertIsNotEnabled()

        receiver.subUrl = "http://127.0.0.1/live.txt"
        // subUrl is set before starting, so the first read by the screen already sees it.
        receiver.startReceiver()
        rule.onNodeWithText("自动扫描").performClick()
        val remote = "http://127.0.0.1:${receiver.listeningPort}"
        waitFor { rule.onAllNodesWithText(remote).fetchSemanticsNodes().isNotEmpty() }
        // The found address is saved under "sub". The second test relies on this saved value.
        assertEquals(remote, PreferenceMgr.getString(rule.activity, "sub", ""))
        // the live-source field loads the receiver's address; saving changes it there
        waitFor { rule.onAllNodesWithText("http://127.0.0.1/live.txt").fetchSemanticsNodes().isNotEmpty() }
        field(1).performTextReplacement("http://127.0.0.1/other.txt")
        castButton(1).performClick()
        waitForToast("更新成功")
        // The save reached the receiver itself, not just the text field.
        assertEquals("http://127.0.0.1/other.txt", receiver.subUrl)

        // a local video is copied, served on 54321 and posted to the receiver
        val video = File(rule.activity.cacheDir, "my movie.mp4").apply { writeBytes(ByteArray(5000) { it.toByte() }) }
        pick("本地文件", video)
        waitFor { receiver.played.size == 1 }
        val played = receiver.played[0]
        assertEquals("my movie.mp4", played.getString("name"))
        // The space in the file name is percent-encoded as %20 in the served URL.
        assertEquals("http://127.0.0.1:54321/video/my%20movie.mp4", played.getString("url"))
        // Reading the posted URL back proves the copy is actually served byte for byte.
        assertArrayEquals(video.readBytes(), URL(played.getString("url")).readBytes())
        waitForToast("投放成功")
        // A successful cast also starts DlanForegroundService.
        assertEquals(DlanForegroundService::class.java.name, shadowOf(App.instance()).nextStartedService.component!!.className)

        // a subtitle of another type is refused; a good one is posted beside the video
        pick("外挂字幕", File(rule.activity.cacheDir, "notes.txt").apply { writeText("x") })
        // Asserted right away, with no wait, because the wrong file type is refused before
        // anything is posted.
        assertEquals("仅支持vtt、srt和ass字幕文件格式", ShadowToast.getTextOfLatestToast())
        pick("外挂字幕", File(rule.activity.cacheDir, "a.srt").apply { writeText("1") })
        waitFor { receiver.played.size == 2 }
        assertEquals("http://127.0.0.1:54321/video/a.srt", receiver.played[1].getString("subtitle"))
        // an image picked elsewhere (colour picker, OCR) leaves the served video in place
        var copied = ""
        // Loads an image through the shared loader, outside the cast flow. The check that follows
        // confirms the served video file survives.
        loadFileByUri(rule.activity, Uri.fromFile(File(rule.activity.cacheDir, "p.png").apply { writeText("i") }), mutableStateOf(false), false) { _, path -> copied = path }
        waitFor { copied.isNotEmpty() }
        assertTrue(File(App.instance().getExternalFilesDir(null), "video/my movie.mp4").exists())

        // a typed url is posted as it is
        field(2).performTextReplacement("http://127.0.0.1/tv.m3u8")
        castButton(2).performClick()
        waitFor { receiver.played.size == 3 }
        assertEquals("http://127.0.0.1/tv.m3u8", receiver.played[2].getString("url"))

        // the receiver is down: the error toast
        receiver.stop()
        castButton(2).performClick()
        // Only the "出错：" prefix is checked, since the rest of the message comes from the failed
        // request.
        waitFor { ShadowToast.getTextOfLatestToast().startsWith("出错：") }
    }

    @Test
    fun savedReceiverAddressIsShownAgain() {
        // Stored before composing so the first composition already reads the address.
        PreferenceMgr.put(App.instance(), "sub", "http://127.0.0.1:9")
        rule.setContent { LiveView() }
        rule.onNodeWithText("http://127.0.0.1:9").assertExists()
        // With a saved address the screen shows that address in place of the scan button.
        rule.onNodeWithText("自动扫描").assertDoesNotExist()
    }
}
