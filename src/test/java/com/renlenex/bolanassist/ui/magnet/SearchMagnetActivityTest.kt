/*
 * Runs SearchMagnetActivity against a local HttpServer. The server serves a rules.json holding one
 * JSON rule and one DOM rule, plus their result and detail pages. start sets base before the
 * contexts are created because the bodies embed it. It also registers ActivityManager and deletes
 * any rules.json saved under UriUtils.getRootDir, so each test starts with no search source.
 * Results and started intents arrive asynchronously, so the helpers idle the main looper inside
 * compose.waitUntil. launch always passes the key 电影.
 */
package com.renlenex.bolanassist.ui.magnet

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.renlenex.bolanassist.ActivityManager
import com.renlenex.bolanassist.ui.browser.BrowserActivity
import com.renlenex.bolanassist.ui.main.magnetMonitorAddress
import com.renlenex.bolanassist.ui.player.VideoPlayerActivity
import com.renlenex.bolanassist.utils.PreferenceMgr
import com.renlenex.bolanassist.utils.UriUtils
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The search screen against a rules.json and two result pages served on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class SearchMagnetActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var server: HttpServer
    private lateinit var base: String

    @Before
    fun start() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        base = "http://127.0.0.1:${server.address.port}"
        mapOf(
            "/rules.json" to """[{"name":"J站","url":"$base/json?wd=%%","title":"$.data[*].n","href":"$.data[*].h","size":"$.data[*].s"},
                {"name":"D站","url":"$base/dom?q=**","list":"ul.r&&li","title":"a&&Text","href":"a&&href","time":"i&&Text","hrefNext":"ul.f&&li;a&&Text;a&&href"}]""",
            "/json" to """{"data":[{"n":"好电影 A","h":"ABCDEF0123","s":"1 GB"},{"n":"电影 B","h":"$base/page/b","s":"2 GB"}]}""",
            "/dom" to """<ul class="r"><li><a href="/detail/1">D电影一</a><i>2024-01-01</i></li></ul>""",
            "/detail/1" to """<ul class="f"><li><a href="/v/1.m3u8">第一集</a></li><li><a href="magnet:?xt=urn:btih:FF00">磁力二</a></li></ul>""",
        ).forEach { (path, body) ->
            server.createContext(path) { ex ->
                val bytes = body.toByteArray()
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
        }
        server.start()
        app.registerActivityLifecycleCallbacks(ActivityManager.getInstance())
        // Without this file the screen shows the empty-state prompt that the first test taps.
        File(UriUtils.getRootDir(app), "rules.json").delete()
    }

    @After
    fun stop() = server.stop(0)

    private fun launch() = ActivityScenario.launch<SearchMagnetActivity>(
        Intent(app, SearchMagnetActivity::class.java).putExtra("key", "电影"))

    /**
     * Idles the main looper on each poll so posted results reach the UI, and fails after 10
     * seconds if the text never appears.
     */
    private fun waitFor(text: String) = compose.waitUntil(10000) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Waits by peeking without consuming, then pops the intent, so the next call sees only later
     * starts.
     */
    private fun started(): Intent {
        compose.waitUntil(10000) { shadowOf(Looper.getMainLooper()).idle(); shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    private fun longPress(text: String) = compose.onNodeWithText(text).performTouchInput { longClick() }

    @Test
    fun subscribeThenOneTabPerRuleWithMarkedKeyAndDetailRoutes() {
        // With subUrl preset, the empty-state prompt and 确认 subscribe from the local rules.json.
        PreferenceMgr.put(app, "subUrl", "$base/rules.json")
        launch().use {
            compose.onNodeWithText("当前没有搜索源，点击订阅搜索源").performClick()
            compose.onNodeWithText("确认").performClick()
            waitFor("好电影 A")
            compose.onNodeWithText("J站").assertExists()
            // The key is highlighted in red inside the title: in 好电影 A the red span covers indexes
            // 1 to 3, which is exactly 电影.
            val title = compose.onNodeWithText("好电影 A").fetchSemanticsNode().config[SemanticsProperties.Text][0]
            assertEquals(listOf("电影"), title.spanStyles.filter { it.item.color == Color.Red }
                .map { title.text.substring(it.start, it.end) })
            // The size is shown inside a longer line, hence the substring match.
            compose.onNodeWithText("1 GB", substring = true).assertExists()

            // one result: a bare hash goes to the magnet engine, an http page to the browser
            longPress("好电影 A")
            compose.waitUntil(10000) { shadowOf(Looper.getMainLooper()).idle(); magnetMonitorAddress.isNotEmpty() }
            // The bare hash ABCDEF0123 is expected to reach the engine as
            // magnet:?xt=urn:btih:ABCDEF0123.
            assertEquals("magnet:?xt=urn:btih:ABCDEF0123", magnetMonitorAddress)
            longPress("电影 B")
            started().let {
                assertEquals(BrowserActivity::class.java.name, it.component?.className)
                assertEquals("$base/page/b", it.getStringExtra("url"))
            }

            // several results: listed, an .m3u8 plays, a magnet goes to the engine
            compose.onNodeWithText("D站").performClick()
            waitFor("D电影一")
            // A long press follows hrefNext on /detail/1, which lists two entries, so a list is
            // shown instead of a single route.
            longPress("D电影一")
            waitFor("第一集")
            compose.onNodeWithText("第一集").performClick()
            // The .m3u8 entry starts VideoPlayerActivity with its resolved address and its title.
            started().let {
                assertEquals(VideoPlayerActivity::class.java.name, it.component?.className)
                assertEquals("$base/v/1.m3u8", it.getStringExtra("url"))
                assertEquals("第一集", it.getStringExtra("title"))
            }
            compose.onNodeWithText("磁力二").performClick()
            assertEquals("magnet:?xt=urn:btih:FF00", magnetMonitorAddress)
        }
    }

    @Test
    fun customAddressSubscribesTapOpensPageAndSharesEmptyRestoresDefault() {
        launch().use { scenario ->
            compose.onNodeWithContentDescription("更多选项").performClick()
            compose.onNodeWithText("自定义订阅地址（限支持的JSON格式）").performClick()
            // the input popup: type into its field, then press 确定
            fun popup(text: String) {
                val root = ShadowDialog.getLatestDialog().window!!.decorView
                fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
                all(root).filterIsInstance<EditText>()[0].setText(text)
                all(root).filterIsInstance<TextView>().first { it.text.toString() == "确定" }.performClick()
            }
            // Saving the address also subscribes, as the search results appearing from the local
            // rules.json show.
            popup("$base/rules.json")
            assertEquals("订阅地址已保存", ShadowToast.getTextOfLatestToast())
            assertEquals("$base/rules.json", PreferenceMgr.getString(app, "subUrl", ""))
            waitFor("好电影 A")

            // A plain tap opens a menu. 打开页面 passes the address to the browser, with the bare hash
            // already turned into a magnet link.
            compose.onNodeWithText("好电影 A").performClick()
            compose.onNodeWithText("打开页面").performClick()
            started().let {
                assertEquals(BrowserActivity::class.java.name, it.component?.className)
                assertEquals("magnet:?xt=urn:btih:ABCDEF0123", it.getStringExtra("url"))
            }
            compose.onNodeWithText("电影 B").performClick()
            compose.onNodeWithText("分享到").performClick()
            // 分享到 starts a chooser that wraps an intent whose data is the result's href.
            started().let {
                assertEquals(Intent.ACTION_CHOOSER, it.action)
                assertEquals("$base/page/b", it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)
            }

            // an empty address restores the default (the update is not run, so nothing is fetched)
            scenario.onActivity { activity ->
                var updated = ""
                // Called directly with a default address and a callback, so the empty input below
                // is checked against that default.
                activity.customSubUrl(activity, "https://subscription.example/rules.json") { updated = it }
                popup("")
                assertEquals("https://subscription.example/rules.json", updated)
            }
            assertEquals("https://subscription.example/rules.json", PreferenceMgr.getString(app, "subUrl", ""))
            assertEquals("已恢复默认地址", ShadowToast.getTextOfLatestToast())
        }
    }
}
