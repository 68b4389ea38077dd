/*
 * Covers the ad-block subscription, media sniffing and the bookmark editor under Robolectric. The
 * first test serves a filter list from a local HttpServer and points AdUrlSubscribe at it. It
 * refreshes the list both through refresh and through the AdSettingsActivity screen, then probes
 * AdUrlBlocker.instance() with host and URL pairs. The other tests call UrlDetector.getMediaType
 * directly and drive BookmarkAddActivity through the Compose rule. Order matters inside each test:
 * the blocker checks depend on the rules already loaded by the refresh.
 */
package com.renlenex.bolanassist.ui.browser

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.renlenex.bolanassist.ui.settings.SettingConfig
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdBlockAndBookmarkAddTest {
    /**
     * An empty Compose rule launches no activity itself. The activities come from
     * ActivityScenario, and the rule finds their compositions.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Bridges the checkUpdateAsync listener to a return value. Success yields its message, and
     * failure yields the message prefixed with failed:. The latch fails the test if neither
     * arrives within 10 seconds.
     */
    private fun refresh(): String {
        val done = CountDownLatch(1)
        var result = ""
        AdUrlSubscribe.checkUpdateAsync(app, object : SimpleActionListener {
            override fun success(r: String) { result = r; done.countDown() }
            override fun failed(e: String) { result = "failed:$e"; done.countDown() }
        })
        assertTrue(done.await(10, TimeUnit.SECONDS))
        return result
    }

    @Test
    fun subscriptionRefreshesFromALocalListAndBlocksByItsRules() {
        // A header line, a ! comment, a domain block with an exception for its /ok path, and a
        // /banner/ path rule limited to news.test but not sport.news.test. Then an address-start
        // rule with third-party, a global hide rule, and a hide rule for news.test only.
        val rules = "[Adblock Plus 2.0]\n! c\n||ads.example.test^\n@@||ads.example.test/ok^\n/banner/*\$domain=news.test|~sport.news.test\n" +
                "|http://track.test^\$third-party\n##.ad\nnews.test##.side-ad\n"
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/rules.txt") { ex ->
            val body = rules.toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // An empty address makes getSubscribeUrl return EXAMPLE, and with that a refresh fails
            // with 未设置订阅地址.
            AdUrlSubscribe.updateSubscribeUrl(app, "")
            assertEquals(AdUrlSubscribe.EXAMPLE, AdUrlSubscribe.getSubscribeUrl(app))
            assertEquals("failed:未设置订阅地址", refresh())
            // The stored value is a JSON object, and its urlV2 field holds the list address.
            AdUrlSubscribe.updateSubscribeUrl(app, "{\"urlV2\":\"http://127.0.0.1:${server.address.port}/rules.txt\"}")
            assertEquals("成功刷新订阅的规则", refresh())
            // the same list on the Adblock Plus screen: its row reads 已下载 once the download has ended
            ActivityScenario.launch(AdSettingsActivity::class.java).use {
                // onNode fails unless exactly one node on the screen accepts text input.
                compose.onNode(hasSetTextAction()).performTextInput("http://127.0.0.1:${server.address.port}/rules.txt")
                compose.onNodeWithText("添加").performClick()
                // Polls up to 100 times, 100 ms apart, letting Compose settle between tries until
                // the 订阅已更新 toast appears. On timeout the loop just ends, and the assertion below
                // reports the failure.
                for (i in 0 until 100) if (!ShadowToast.showedToast("订阅已更新")) { Thread.sleep(100); compose.waitForIdle() }
                compose.onNodeWithText("已下载").assertExists()
            }
        } finally {
            server.stop(0)
        }
        // These checks run after the server has stopped, so they depend only on the rules loaded
        // by the refreshes.
        val blocker = AdUrlBlocker.instance()
        assertEquals(3, blocker.subscribeAdUrlsCount)
        assertEquals(2, blocker.subscribeAdBlockRulesCount)
        val before = SettingConfig.adblockplus_count
        // A result of 0 or more means blocked and -1 means allowed. A subdomain of the blocked
        // domain is caught, and the counter in SettingConfig goes up.
        assertTrue(blocker.shouldBlock("a.test", "https://cdn.ads.example.test/x.js") >= 0)
        assertTrue(SettingConfig.adblockplus_count > before)
        assertEquals(-1, blocker.shouldBlock("a.test", "https://ads.example.test/ok/x.js"))
        // The domain anchor must match whole labels: notads.example.test.org contains the text but
        // is expected to pass.
        assertEquals(-1, blocker.shouldBlock("a.test", "https://notads.example.test.org/x.js"))
        assertTrue(blocker.shouldBlock("www.news.test", "https://img.cdn/banner/1.png") >= 0)
        assertEquals(-1, blocker.shouldBlock("sport.news.test", "https://img.cdn/banner/1.png"))
        // The third-party rule skips requests from the page's own host track.test, but blocks the
        // same URL when it is loaded from a.test.
        assertEquals(-1, blocker.shouldBlock("track.test", "http://track.test/p"))
        assertTrue(blocker.shouldBlock("a.test", "http://track.test/p") >= 0)
        // m.news.test gets the global .ad selector plus .side-ad from the news.test rule. Any
        // other host gets only .ad.
        assertEquals(listOf(".ad", ".side-ad"), blocker.rules.hideSelectors("m.news.test"))
        assertEquals(listOf(".ad"), blocker.rules.hideSelectors("other.test"))

        // no-subscribe turns the subscription off. The refresh fails, and the URL blocked earlier
        // now passes, so the loaded rules are dropped.
        AdUrlSubscribe.updateSubscribeUrl(app, "no-subscribe")
        assertEquals("failed:未设置订阅地址", refresh())
        assertEquals(-1, blocker.shouldBlock("a.test", "https://cdn.ads.example.test/x.js"))
    }

    @Test
    fun onlyGetRequestsOfVideoFilesAreSniffed() {
        // The extension is matched without regard to case, after the query and fragment are
        // ignored. A .mp4 in a folder name or a query value does not count, and a POST request is
        // never sniffed.
        assertEquals(com.renlenex.bolanassist.ui.view.Media.VIDEO, UrlDetector.getMediaType("http://h/v/a.M3U8?t=1#x", emptyMap(), "GET")!!.name)
        assertEquals(null, UrlDetector.getMediaType("http://h/mp4/page.css?f=a.mp4", emptyMap(), "GET"))
        assertEquals(null, UrlDetector.getMediaType("http://h/a.mp4", emptyMap(), "POST"))
    }

    @Test
    fun editReplacesTheOldAddressAndEmptyFieldsAreRefused() {
        // Saving with both fields empty is refused with a toast.
        ActivityScenario.launch(BookmarkAddActivity::class.java).use {
            compose.onNodeWithText("添加书签").assertExists()
            compose.onNodeWithText("保存").performClick()
            assertEquals("请输入正确的标题和地址", ShadowToast.getTextOfLatestToast())
        }
        addBookmark(app, "Site", "http://127.0.0.1/a")
        // Title and url extras open the editor in edit mode, which the 编辑书签 heading confirms.
        val intent = Intent(app, BookmarkAddActivity::class.java).putExtra("title", "Site").putExtra("url", "http://127.0.0.1/a")
        ActivityScenario.launch<BookmarkAddActivity>(intent)
        compose.onNodeWithText("编辑书签").assertExists()
        compose.onNodeWithText("http://127.0.0.1/a").performTextReplacement("http://127.0.0.1/b")
        compose.onNodeWithText("保存").performClick()
        // Polls up to 5 seconds for the edited address to be stored, letting Compose settle
        // between tries.
        for (i in 0 until 50) if (loadBookmarks(app).none { it.url.endsWith("/b") }) { Thread.sleep(100); compose.waitForIdle() }
        // Only /b is expected, so saving an edit replaces the /a bookmark instead of adding a
        // second one.
        assertEquals(listOf("http://127.0.0.1/b"), loadBookmarks(app).map { it.url })

    }

}
