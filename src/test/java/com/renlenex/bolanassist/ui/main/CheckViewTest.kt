/*
 * Tests the channel-check screen under Robolectric against a local HTTP server whose paths answer,
 * return 404, or stall past the timeout. setUp starts the server and composes CheckView. Each test
 * then works the dropdowns, the text field and the buttons, and reads back preferences, toasts,
 * the shown result and the clipboard. The last test calls LiveModel.parseContent directly to fix
 * how pasted text is grouped.
 */
package com.renlenex.bolanassist.ui.main

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.renlenex.bolanassist.service.LiveModel
import com.renlenex.bolanassist.utils.PreferenceMgr
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CheckViewTest {
    /**
     * Not annotated as a rule itself; it only runs through the chain below.
     */
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * The outer rule registers ComponentActivity before the compose rule launches it, so the order
     * inside the chain matters.
     */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(RegisterComponentActivity()).around(rule)

    private lateinit var server: HttpServer
    private lateinit var base: String
    private lateinit var activity: ComponentActivity

    @Before
    fun setUp() {
        // channels on 127.0.0.1: /ok answers, /gone is 404, /slow answers after the 1 s timeout
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // One handler covers every path, so any path other than /gone and /slow, such as /ok2,
        // answers 200.
        server.createContext("/") { ex ->
            if (ex.requestURI.path == "/slow") Thread.sleep(2500)
            val code = if (ex.requestURI.path == "/gone") 404 else 200
            ex.sendResponseHeaders(code, 2); ex.responseBody.use { it.write("ok".toByteArray()) }
        }
        // A pool lets the stalled /slow request sleep without blocking the other checks, which run
        // concurrently.
        server.executor = java.util.concurrent.Executors.newCachedThreadPool()
        server.start()
        // Port 0 in create asks the system for a free port, so the base URL is read back from the
        // bound address.
        base = "http://127.0.0.1:${server.address.port}"
        activity = rule.activity
        rule.setContent { CheckView() }
    }

    @After
    fun tearDown() = server.stop(0)

    /**
     * Opens the dropdown by clicking its current label, then clicks the wanted option.
     */
    private fun pick(current: String, choice: String) {
        rule.onNodeWithText(current).performClick()
        rule.onNodeWithText(choice).performClick()
    }

    @Test
    fun checkKeepsOnlyLiveChannelsWithTheChosenTimeoutAndCopiesTheResult() {
        pick("32线程", "64线程")
        pick("10秒", "1秒")
        // Both picks are stored as plain ints: 64 threads and a 1-second timeout.
        assertEquals(64, PreferenceMgr.getInt(activity, "threads", 0))
        assertEquals(1, PreferenceMgr.getInt(activity, "timeout", 0))
        assertEquals("校验超时已配置", ShadowToast.getTextOfLatestToast())

        // Of these lines, CCTV2 gets a 404, X stalls 2.5 s against the 1 s timeout, and Y points
        // at port 1, where nothing listens. Only CCTV1 and the bare $base/ok2 should survive.
        rule.onNode(hasSetTextAction()).performTextInput(
            "央视,#genre#\nCCTV1,$base/ok\nCCTV2,$base/gone\n卫视,#genre#\nX,$base/slow\nY,http://127.0.0.1:1/\n$base/ok2"
        )
        rule.onNodeWithText("校验").performClick()
        rule.onNodeWithText("校验中，请稍候", substring = true).assertExists()
        // The copy button only appears once the check has finished, so it serves as the completion
        // signal.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("复制").fetchSemanticsNodes().isNotEmpty() }
        // The 卫视 header is kept because the bare $base/ok2 line is counted under it. A header only
        // survives when at least one of its channels is live.
        val expected = "央视,#genre#\nCCTV1,$base/ok\n卫视,#genre#\n$base/ok2"
        rule.onNodeWithText(expected).assertExists()
        rule.onNodeWithText("校验中，请稍候", substring = true).assertDoesNotExist()

        rule.onNodeWithText("复制").performClick()
        val clip = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(expected, clip.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun emptyTextToastsAndTextWithoutChannelOffersToClear() {
        rule.onNodeWithText("校验").performClick()
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast())

        rule.onNode(hasSetTextAction()).performTextInput("no channel here")
        rule.onNodeWithText("校验").performClick()
        rule.onNodeWithText("未解析到可校验的内容，是否清空输入框？").assertExists()
        rule.onNodeWithText("确认").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("no channel here").assertDoesNotExist()
        assertEquals("已清空", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun parseGroupsNamedAndBareAddressesAndSkipsOtherLines() {
        var groups = emptyList<com.renlenex.bolanassist.service.model.LiveItem>()
        LiveModel.parseContent("A,http://a\nnote\n体育,#genre#\nhttp://b\n空,#genre#\n") { groups = it }
        assertEquals(listOf(null, "体育"), groups.map { it.name })
        assertEquals(listOf("A" to "http://a"), groups[0].children!!.map { it.name to it.url })
        assertEquals(listOf(null to "http://b"), groups[1].children!!.map { it.name to it.url })
    }
}
