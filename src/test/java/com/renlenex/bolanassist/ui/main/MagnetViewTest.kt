/*
 * Tests the magnet/search screen: how each search mode routes, the history chips, the list of
 * downloaded files with its long-press menu, and magnet parsing. The list merges files in the
 * app's download folder with MediaStore rows, which PublicDownloads supplies. The magnet test
 * streams a file slowly from a local HTTP server so that progress, notifications and playback
 * during the download can be observed. launch must run before the helpers, because they read the
 * activity it sets. ThunderManager.stopTask runs after every test.
 */
package com.renlenex.bolanassist.ui.main

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import com.renlenex.bolanassist.R
import android.os.Looper
import java.time.Duration
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import android.view.View
import android.view.ViewGroup
import com.renlenex.bolanassist.ui.browser.BookmarkActivity
import com.renlenex.bolanassist.ui.browser.BrowserActivity
import com.renlenex.bolanassist.ui.browser.HistoryActivity
import com.renlenex.bolanassist.ui.magnet.SearchMagnetActivity
import com.renlenex.bolanassist.ui.player.VideoPlayerActivity
import com.renlenex.bolanassist.utils.PreferenceMgr
import com.renlenex.bolanassist.utils.UriUtils
import java.io.File
import android.app.Notification
import android.app.NotificationManager
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import com.renlenex.bolanassist.ui.service.MagnetForegroundService
import com.renlenex.bolanassist.ui.thunder.ThunderManager
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLEncoder
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** MediaStore's Downloads table holding one public file that can't be read by its path. */
class PublicDownloads : ContentProvider() {
    /**
     * Stands in for MediaStore once registered under MediaStore.AUTHORITY. Every query gets the
     * same single row, whatever its arguments.
     */
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf("_id", "_data", "_size", "relative_path", "date_modified")).apply {
            // The row sits under Download/<app name>/, so it looks like one of the app's own
            // public downloads.
            val app = context!!.getString(R.string.app_name)
            // date_modified is in seconds. 1700000000 falls on 14 Nov 2023 in UTC, or the 15th in
            // some time zones, which is why the test matches only the prefix "2023-11-1".
            addRow(arrayOf(7L, "/storage/emulated/0/Download/$app/p.mp4", 5L, "Download/$app/", 1700000000L))
        }
    /**
     * None of the write or type calls matter to the screen under test, so they are inert stubs.
     */
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class MagnetViewTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Set by launch; started() and the preference reads all depend on it.
     */
    lateinit var activity: ComponentActivity

    /**
     * setup() takes the activity through create, start and resume before MagnetView is composed.
     */
    fun launch() {
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { MagnetView() }
        compose.waitForIdle()
    }

    /**
     * Each call pops one queued launch, so extra calls discard launches a test doesn't inspect.
     */
    fun started(): Intent = shadowOf(activity).nextStartedActivity

    /**
     * The first text field is the search box. The IME action submits it, and empty text is
     * submitted as it is.
     */
    fun search(text: String) {
        val field = compose.onAllNodes(hasSetTextAction())[0]
        field.performTextClearance()
        if (text.isNotEmpty()) field.performTextInput(text)
        field.performImeAction()
        compose.waitForIdle()
    }

    /**
     * Each poll advances the main looper by 50 ms so that delayed posts get to run.
     */
    fun until(ms: Long, done: () -> Boolean) = compose.waitUntil(ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        done()
    }

    fun waitFor(text: String) = until(5000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun eachModeOpensTheRightScreenAndTopButtonsOpenPages() {
        launch()
        search("http://127.0.0.1/a")
        started().run {
            assertEquals(BrowserActivity::class.java.name, component!!.className)
            assertEquals("http://127.0.0.1/a", getStringExtra("url"))
        }
        search("movie")
        started().run {
            assertEquals(SearchMagnetActivity::class.java.name, component!!.className)
            assertEquals("movie", getStringExtra("key"))
        }
        compose.onNodeWithText("网盘").performClick()
        search("movie")
        // In the 网盘 mode the query is sent to a Bing search URL with the suffix " 云盘|网盘".
        assertEquals("https://cn.bing.com/search?q=movie 云盘|网盘", started().getStringExtra("url"))
        compose.onNodeWithText("在线").performClick()
        search("")
        // The first clickable node inside the search field opens the engine chooser.
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasSetTextAction()))[0].performClick()
        compose.onNodeWithText("搜狗").performClick()
        assertEquals("sogou", PreferenceMgr.getString(activity, "sou", ""))
        // Drops one launch queued after picking the engine, so the next started() is the empty
        // search.
        started()
        search("")
        // The trailing slash is trimmed so the compare holds with or without it.
        assertEquals("https://m.sogou.com", started().getStringExtra("url")!!.trimEnd('/'))
        compose.onNodeWithContentDescription("书签").performClick()
        assertEquals(BookmarkActivity::class.java.name, started().component!!.className)
        compose.onNodeWithContentDescription("历史记录").performClick()
        assertEquals(HistoryActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun historyChipsFillSearchAndClear() {
        launch()
        search("abc")
        // History is one string joined by "###", oldest first.
        until(5000) { PreferenceMgr.getString(activity, "historyList", "") == "abc" }
        search("def")
        waitFor("清空历史")
        until(5000) { PreferenceMgr.getString(activity, "historyList", "") == "abc###def" }
        // Drops the two SearchMagnetActivity launches from the searches, so the next one comes
        // from the chip.
        started(); started()
        compose.onNodeWithText("abc").performClick()
        assertEquals("abc", started().getStringExtra("key"))
        // Clicking an existing chip moves it to the end instead of adding a duplicate: "abc###def"
        // becomes "def###abc".
        until(5000) { PreferenceMgr.getString(activity, "historyList", "") == "def###abc" }
        compose.onNodeWithText("清空历史").performClick()
        compose.onNodeWithText("确认").performClick()
        until(5000) { compose.onAllNodesWithText("清空历史").fetchSemanticsNodes().isEmpty() }
        assertEquals("", PreferenceMgr.getString(activity, "historyList", ""))
    }

    @Test
    fun downloadedFileIsListedPlaysAndIsRenamedSharedDeleted() {
        // The local file sits in the app's own download folder, and the provider adds one public
        // file. That makes the count 2.
        val dir = File(UriUtils.getRootDir(org.robolectric.RuntimeEnvironment.getApplication()), "download")
        dir.mkdirs()
        File(dir, "a.mp4").writeText("video")
        Robolectric.buildContentProvider(PublicDownloads::class.java).create(MediaStore.AUTHORITY)
        launch()
        waitFor("已下载文件(2)")
        // MediaStore gives seconds; the unreadable public file keeps that date
        compose.onNodeWithText("2023-11-1", substring = true).assertExists()
        compose.onNodeWithText("a.mp4").performClick()
        compose.waitForIdle()
        started().run {
            assertEquals(VideoPlayerActivity::class.java.name, component!!.className)
            // Local files are played by path, passed as the "path" extra.
            assertEquals(File(dir, "a.mp4").path, getStringExtra("path"))
        }
        fun menu(file: String, item: String) {
            compose.onNodeWithText(file).performTouchInput { longClick() }
            compose.onNodeWithText(item).performClick()
            compose.waitForIdle()
        }
        menu("a.mp4", "分享")
        assertEquals(Intent.ACTION_CHOOSER, started().action)
        menu("a.mp4", "重命名")
        // Rename opens a view-based dialog, so its widgets are found by walking the view tree, not
        // through compose nodes.
        val popup = ShadowDialog.getLatestDialog().window!!.decorView
        val input = views(popup).filterIsInstance<EditText>().single()
        val confirm = views(popup).filterIsInstance<TextView>().single { it.text == "确定" }
        input.setText("")
        confirm.performClick()
        assertEquals("文件名不能为空", ShadowToast.getTextOfLatestToast())
        input.setText("b.mp4")
        confirm.performClick()
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast())
        assertTrue(File(dir, "b.mp4").exists())
        waitFor("b.mp4")
        menu("b.mp4", "删除")
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertFalse(File(dir, "b.mp4").exists())
    }

    @After
    fun stopTask() = ThunderManager.stopTask()

    @Test
    fun magnetFromSearchIsParsedPlayedWhileDownloadingAndSaved() {
        // 480,000 bytes are sent in 8 chunks of 60,000 with a 300 ms pause after each, about 2.4 s
        // in all. That is long enough to sample progress several times.
        val body = ByteArray(480_000) { it.toByte() }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/v.mp4") { ex ->
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { out ->
                for (i in body.indices step 60_000) {
                    out.write(body, i, 60_000)
                    out.flush()
                    Thread.sleep(300)
                }
            }
        }
        server.start()
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // With this set to false the test expects the finished file to land in download/v.mp4.
        PreferenceMgr.put(app, "playNoSave", false)
        // The foreground service is created up front, before any parse starts.
        val service = Robolectric.buildService(MagnetForegroundService::class.java).create().get()
        launch()
        val source = "http://127.0.0.1:${server.address.port}/v.mp4"
        // The HTTP source is passed URL-encoded in the xs parameter; the next test shows that
        // parsing fails without it.
        val magnet = "magnet:?xt=urn:btih:abc&dn=v.mp4&xs=" + URLEncoder.encode(source, "UTF-8")
        search(magnet)
        // The magnet text must show on two nodes before parsing is tapped.
        until(5000) { compose.onAllNodes(hasText(magnet)).fetchSemanticsNodes().size == 2 }
        compose.onNodeWithText("解析").performClick()
        assertEquals("磁链解析中，请稍候", ShadowToast.getTextOfLatestToast())
        assertEquals(magnet, PreferenceMgr.getString(app, "lastUrl", ""))
        val progress = mutableSetOf<String>()
        val notes = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Samples the downloaded text on every poll until a notification shows a speed containing
        // "KB/".
        until(10_000) {
            progress.add(ThunderManager.downloaded)
            notes.allNotifications.any { it.extras.getString(Notification.EXTRA_TEXT)!!.contains("KB/") }
        }
        // Tapping the progress notification leads back to MainActivity.
        val tap = shadowOf(notes.allNotifications.last().contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        val player = started()
        assertEquals(VideoPlayerActivity::class.java.name, player.component!!.className)
        assertTrue(ThunderManager.getCacheSize().isNotEmpty())
        // The player URL serves exactly the bytes the server sent.
        assertArrayEquals(body, URL(player.getStringExtra("url")).readBytes())
        until(10_000) { progress.add(ThunderManager.downloaded); File(UriUtils.getRootDir(app), "download/v.mp4").exists() }
        waitFor("已下载文件(1)")
        // At least two distinct non-empty progress values show that progress changed during the
        // download.
        assertTrue(progress.toString(), progress.filter { it.isNotEmpty() }.size >= 2)
        // The service was built by hand, so it is also destroyed by hand here, along with the
        // server.
        service.onDestroy()
        server.stop(0)
    }

    @Test
    fun magnetWithoutHttpSourceFailsAndCacheClears() {
        launch()
        ThunderManager.startParse(activity, "magnet:?xt=urn:btih:abc&dn=v.mp4")
        until(5000) { ShadowToast.getTextOfLatestToast().startsWith("磁链解析失败") }
        // After the failure, no progress text is left and no player was launched.
        assertEquals("", ThunderManager.downloaded)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        val cache = File(UriUtils.getRootDir(activity), "magnet")
        File(cache, "old.mp4").writeBytes(ByteArray(2048))
        // 2048 bytes in the magnet cache folder show as 2048 / 1024 = "2.00KB".
        assertEquals("2.00KB", ThunderManager.getCacheSize())
        ThunderManager.clearCache()
        assertTrue(cache.list()!!.isEmpty())
    }

    /**
     * Flattens the tree depth-first, each view listed before its children.
     */
    fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
}
