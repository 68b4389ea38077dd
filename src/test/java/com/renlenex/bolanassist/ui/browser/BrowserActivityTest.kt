/*
 * Exercises BrowserActivity against a local HttpServer that serves one page and one filter list.
 * The tests call the WebViewClient that Robolectric records on the WebView instead of loading real
 * pages. setUp registers ActivityManager for lifecycle callbacks and starts the server. launch
 * opens the activity with url and key extras and returns the instance, and request builds a fake
 * sub-resource GET. refreshSubscription points AdUrlSubscribe at /rules.txt and blocks until the
 * list loads. The tests then cover bookmarking, media sniffing, ad blocking, history recording,
 * search-engine switching, magnet links and the subscription sheet.
 */
package com.renlenex.bolanassist.ui.browser

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.widget.EditText
import android.widget.TextView
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.renlenex.bolanassist.ActivityManager
import com.renlenex.bolanassist.ui.main.magnetMonitorAddress
import com.renlenex.bolanassist.ui.player.VideoPlayerActivity
import com.renlenex.bolanassist.ui.settings.SettingConfig
import com.renlenex.bolanassist.ui.thunder.thunderPlay
import com.renlenex.bolanassist.ui.view.DetectedMediaResult
import com.renlenex.bolanassist.ui.view.Media
import com.renlenex.bolanassist.utils.PreferenceMgr
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BrowserActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var server: HttpServer
    private lateinit var base: String

    @Before
    fun setUp() {
        // Registered before any launch, so every activity started by these tests passes through
        // it.
        app.registerActivityLifecycleCallbacks(ActivityManager.getInstance())
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val pages = mapOf(
            "/page" to "<html><head><title>Local Page</title></head><body><a href='magnet:?xt=urn:btih:abc'>m</a></body></html>",
            "/rules.txt" to "! ad rules\n||ads.example.test^\n@@||ads.example.test/ok^\n##.banner\n"
        )
        // One root context answers every path. Known paths get 200 with their body. Unknown paths
        // get 404, and the length -1 tells HttpServer there is no body.
        server.createContext("/") { ex ->
            val body = (pages[ex.requestURI.path] ?: "").toByteArray()
            ex.sendResponseHeaders(if (pages.containsKey(ex.requestURI.path)) 200 else 404, if (body.isEmpty()) -1 else body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun tearDown() = server.stop(0)

    /**
     * onActivity runs on the main thread and captures the instance, and waitForIdle lets the
     * Compose UI settle before the test reads it.
     */
    private fun launch(key: String): BrowserActivity {
        val intent = Intent(app, BrowserActivity::class.java).putExtra("url", "$base/page").putExtra("key", key)
        var activity: BrowserActivity? = null
        ActivityScenario.launch<BrowserActivity>(intent).onActivity { activity = it }
        compose.waitForIdle()
        return activity!!
    }

    /**
     * Has the shape of a sub-resource request: not the main frame, not a redirect, GET, with a
     * User-Agent header.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = mapOf("User-Agent" to "t")
    }

    /**
     * The failure branch stores the bare error text, so a failed refresh shows up in the
     * assertEquals below with that text.
     */
    private fun refreshSubscription() {
        AdUrlSubscribe.updateSubscribeUrl(app, "{\"urlV2\":\"$base/rules.txt\"}")
        val done = CountDownLatch(1)
        var result = ""
        AdUrlSubscribe.checkUpdateAsync(app, object : SimpleActionListener {
            override fun success(result0: String) { result = result0; done.countDown() }
            override fun failed(error: String) { result = error; done.countDown() }
        })
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals("成功刷新订阅的规则", result)
    }

    @Test
    fun pageLoadsTitledRecordsHistorySniffsVideosAndBlocksAds() {
        // The list must be loaded before the client's intercept checks run.
        refreshSubscription()
        val activity = launch("kw")
        val webView = activity.webView!!
        assertEquals("$base/page", shadowOf(webView).lastLoadedUrl)
        val client = shadowOf(webView).webViewClient
        compose.onNodeWithText("kw").assertExists()
        // The Collect button bookmarks the page that was loaded from the url extra.
        compose.onNodeWithContentDescription("Collect").performClick()
        assertEquals("已加入书签收藏", ShadowToast.getTextOfLatestToast())
        assertTrue(loadBookmarks(app).any { it.url == "$base/page" })

        // The client callbacks are invoked by hand here, in the order a real page load would
        // produce them.
        client.onPageStarted(webView, "$base/page", null)
        // Sniffed media pass through unblocked; only video addresses count as media.
        assertNull(client.shouldInterceptRequest(webView, request("$base/v/movie.mp4?x=1")))
        assertEquals(Media.VIDEO, UrlDetector.getMediaType("$base/v/movie.M3U8#t", emptyMap(), "GET")!!.name)
        assertNull(UrlDetector.getMediaType("$base/mp4/page.css?f=a.mp4", emptyMap(), "GET"))
        // playVideo starts VideoPlayerActivity with the media address as the url extra.
        activity.playVideo(DetectedMediaResult("$base/v/movie.mp4?x=1", mapOf("User-Agent" to "t")))
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, play.component!!.className)
        assertEquals("$base/v/movie.mp4?x=1", play.getStringExtra("url"))

        // A request on the subscribed list gets an empty answer and is counted; its exception passes.
        val before = SettingConfig.adblockplus_count
        // A blocked request gets a non-null response with null data, which is an empty answer,
        // rather than null.
        val blocked = client.shouldInterceptRequest(webView, request("http://cdn.ads.example.test/a.js"))
        assertNotNull(blocked)
        assertNull(blocked!!.data)
        assertTrue(SettingConfig.adblockplus_count > before)
        // The @@ exception for /ok makes this address pass even though its domain is blocked.
        assertNull(client.shouldInterceptRequest(webView, request("http://ads.example.test/ok/1.js")))

        // The page finish is expected to record history off the calling thread, so the loop polls
        // for up to 5 seconds.
        client.onPageFinished(webView, "$base/page")
        val history = "$base/page"
        for (i in 0 until 50) if (loadHistoryList(app).none { it.url == history }) Thread.sleep(100)
        assertTrue(loadHistoryList(app).any { it.url == history })
    }

    @Test
    fun engineMenuSearchesWithTheKeyAndMagnetLinksOpenTheDialog() {
        // With smode set to 网盘, the engine query becomes the key followed by 云盘|网盘, so key abc
        // yields text=abc 云盘|网盘.
        PreferenceMgr.put(app, "smode", "网盘")
        val activity = launch("abc")
        val webView = activity.webView!!
        compose.onNodeWithText("abc").assertExists()
        compose.onNodeWithContentDescription("更多").performClick()
        compose.onNodeWithText("Yandex").performClick()
        assertEquals("https://yandex.com/search/?text=abc 云盘|网盘", shadowOf(webView).lastLoadedUrl)
        // The chosen engine is remembered under the sou preference.
        assertEquals("Yandex", PreferenceMgr.getString(app, "sou", ""))

        val client = shadowOf(webView).webViewClient
        // Returning true means the app handles the magnet link itself and opens its dialog,
        // instead of the WebView loading it.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("magnet:?xt=urn:btih:abc")))
        compose.waitForIdle()
        compose.onNodeWithText("检测到磁力地址", substring = true).assertExists()
        // Reset first, so that thunderPlay being true afterwards proves the 云播 tap set it. The tap
        // also hands the link to magnetMonitorAddress.
        thunderPlay = false
        compose.onNodeWithText("云播").performClick()
        assertTrue(thunderPlay)
        assertEquals("magnet:?xt=urn:btih:abc", magnetMonitorAddress)
    }

    /**
     * Depth-first search for a TextView with exactly this text. It returns true once one is found
     * and clicked, whether or not performClick reported a listener.
     */
    private fun clickText(root: View, text: String): Boolean {
        if (root is TextView && root.text.toString() == text) return root.performClick() || true
        return root is ViewGroup && (0 until root.childCount).any { clickText(root.getChildAt(it), text) }
    }

    /**
     * Depth-first, and returns the first view of the type, the root included.
     */
    private fun find(root: View, type: Class<out View>): View? {
        if (type.isInstance(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type)?.let { return it }
        return null
    }

    @Test
    fun subscriptionSheetRefreshesAndSavesOrRefusesACustomAddress() {
        refreshSubscription()
        val activity = launch("")
        // The sheet opens as a dialog, which ShadowDialog.getLatestDialog picks up.
        setAdUrlSubscribe(activity)
        val sheet = ShadowDialog.getLatestDialog()
        // Finding this exact label checks that the sheet shows a count of 1 for the list loaded by
        // refreshSubscription.
        assertTrue(clickText(sheet.window!!.decorView, "当前过滤网址条数：1"))
        assertTrue(clickText(sheet.window!!.decorView, "自定义订阅地址"))
        // 自定义订阅地址 opens a second dialog on top of the sheet, so the latest dialog is now the input
        // popup.
        val input = ShadowDialog.getLatestDialog()
        val field = find(input.window!!.decorView, EditText::class.java) as EditText
        // JSON without a urlV2 field is refused with 格式有误, and the stored address stays as it was.
        field.setText("{\"url\":\"x\"}")
        clickText(input.window!!.decorView, "确定")
        assertEquals("格式有误", ShadowToast.getTextOfLatestToast())
        assertEquals("{\"urlV2\":\"$base/rules.txt\"}", AdUrlSubscribe.getSubscribeUrl(app))
        field.setText("{\"urlV2\":\"$base/other.txt\"}")
        clickText(input.window!!.decorView, "确定")
        assertEquals("订阅地址已保存", ShadowToast.getTextOfLatestToast())
        assertEquals("{\"urlV2\":\"$base/other.txt\"}", AdUrlSubscribe.getSubscribeUrl(app))
        // An empty field turns the subscription off and shows 已取消订阅功能.
        field.setText("")
        clickText(input.window!!.decorView, "确定")
        assertEquals("已取消订阅功能", ShadowToast.getTextOfLatestToast())
        // Runs the main-looper tasks still pending before the test ends.
        ShadowLooper.idleMainLooper()
    }
}
