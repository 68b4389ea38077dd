/*
 * Drives the app's screens under Robolectric with a Compose rule: consent, the overflow menu, tab
 * navigation, the terms pages, links and files from other apps, crash handling and the cast
 * service. Activities started by the code under test do not run. The tests pop their intents from
 * the application's shadow and check the target class and extras.
 */
package com.renlenex.bolanassist

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.renlenex.bolanassist.ui.main.MainActivity
import com.renlenex.bolanassist.ui.main.ResolveIntentActivity
import com.renlenex.bolanassist.ui.main.Screen
import com.renlenex.bolanassist.ui.main.magnetMonitorAddress
import com.renlenex.bolanassist.ui.service.DlanForegroundService
import com.renlenex.bolanassist.ui.settings.ProtocolActivity
import com.renlenex.bolanassist.ui.settings.SettingConfig
import com.renlenex.bolanassist.ui.theme.help
import com.renlenex.bolanassist.ui.theme.thunderHelp
import com.renlenex.bolanassist.utils.PreferenceMgr
import com.renlenex.bolanassist.utils.UriUtils
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<App>()

    /**
     * Storing SettingConfig.AppVersion under "version" is what agreeing writes, and the first test
     * shows it keeps the new-terms dialog away.
     */
    private fun agree() = PreferenceMgr.put(app, "version", SettingConfig.AppVersion)
    /**
     * Each call removes and returns the oldest intent started since the last call, so the calls
     * must follow the order of the starts they check.
     */
    private fun nextStarted(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun consentRefuseFinishesAgreeStoresVersionThenFourTabs() {
        ActivityScenario.launch(MainActivity::class.java).use { s ->
            lateinit var main: MainActivity
            s.onActivity { main = it }
            compose.onNodeWithText("拒绝").performClick()
            // Refusing finishes the activity, and the next launch still offers "同意", so refusing
            // stores no consent.
            assertTrue(main.isFinishing)
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("同意").performClick()
            assertEquals(SettingConfig.AppVersion, PreferenceMgr.getInt(app, "version", 0))
            // Agreeing restarts MainActivity in a cleared task instead of carrying on in the
            // current one.
            val restart = nextStarted()
            assertEquals(MainActivity::class.java.name, restart.component?.className)
            assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("确认新协议").assertDoesNotExist()
            // Every entry of Screen.Items.list must appear by its name, which is also how a later
            // test clicks the tabs.
            Screen.Items.list.forEach { compose.onNodeWithText(it.name).assertExists() }
        }
    }

    @Test
    fun menuItemsDoWhatTheySay() {
        agree()
        ActivityScenario.launch(MainActivity::class.java).use {
            fun menu(item: String) {
                compose.onNodeWithContentDescription("更多").performClick()
                compose.onNodeWithText(item).performClick()
            }
            menu("播放保存设置")
            compose.onNodeWithText("当前已设置为不保存模式", substring = true).assertExists()
            compose.onNodeWithText("自动保存").performClick()
            // The default passed is the opposite of the expected value, so a key that was never
            // written fails the check. The check after "不保存" works the same way.
            assertFalse(PreferenceMgr.getBoolean(app, "playNoSave", true))
            assertEquals("已设置为自动保存模式", ShadowToast.getTextOfLatestToast())
            menu("播放保存设置")
            compose.onNodeWithText("当前已设置为自动保存模式", substring = true).assertExists()
            compose.onNodeWithText("不保存").performClick()
            assertTrue(PreferenceMgr.getBoolean(app, "playNoSave", false))

            menu("转存公开目录")
            compose.onNodeWithText("当前未开启", substring = true).assertExists()
            compose.onNodeWithText("确定").performClick()
            assertTrue(PreferenceMgr.getBoolean(app, "publicStore", false))
            menu("转存公开目录")
            compose.onNodeWithText("取消").performClick()
            // Here the default already equals the expected value, so this check passes whether
            // "取消" writes false or removes the key.
            assertFalse(PreferenceMgr.getBoolean(app, "publicStore", false))
            assertEquals("已设置默认不转存", ShadowToast.getTextOfLatestToast())

            // Both help items open a dialog that shows the text from the theme package, and "取消"
            // closes it.
            for ((item, text) in listOf("磁力云播帮助" to thunderHelp, "使用帮助" to help)) {
                menu(item)
                compose.onNodeWithText(text).assertExists()
                compose.onNodeWithText("取消").performClick()
                compose.onNodeWithText(text).assertDoesNotExist()
            }
            for ((item, privacy) in listOf("使用协议" to false, "隐私政策" to true)) {
                menu(item)
                val i = nextStarted()
                assertEquals(ProtocolActivity::class.java.name, i.component?.className)
                // The default is the negation of the expected value, so a missing extra fails the
                // check. The terms item must send false and the privacy item true.
                assertEquals(privacy, i.getBooleanExtra("privacy", !privacy))
            }
        }
    }

    @Test
    fun eachTabAndTheTtsRouteOpenTheirScreen() {
        agree()
        ActivityScenario.launch(MainActivity::class.java).use { s ->
            lateinit var main: MainActivity
            s.onActivity { main = it }
            // Each pair names a tab and a text its screen shows. waitForIdle lets the click's
            // navigation settle before the route is read from the activity's navController.
            for ((tab, text) in listOf(Screen.Check to "并发线程：", Screen.Home to "远程地址", Screen.About to "软件版本：", Screen.Magnet to "已下载文件")) {
                compose.onNodeWithText(tab.name).performClick()
                compose.waitForIdle()
                assertEquals(tab.name, main.navController?.currentDestination?.route)
                compose.onNodeWithText(text, substring = true).assertExists()
            }
            // TTS is not among the tabs clicked here, so its route is reached by navigating on the
            // main thread through onActivity.
            s.onActivity { it.navController!!.navigate(Screen.TTS.name) }
            compose.onNodeWithText("语音引擎：", substring = true).assertExists()
        }
    }

    @Test
    fun protocolActivityShowsTermsOrPrivacy() {
        for ((privacy, title, body) in listOf(
            Triple(false, "使用协议", "您在使用本软件时不得利用本软件从事以下行为"),
            Triple(true, "隐私政策", "我们会收集哪些用户信息")
        )) {
            val intent = Intent(app, ProtocolActivity::class.java).putExtra("privacy", privacy)
            val activity = Robolectric.buildActivity(ProtocolActivity::class.java, intent).setup().get()
            // Idling the main looper runs the posted work, so the page text is in place before it
            // is read.
            shadowOf(Looper.getMainLooper()).idle()
            val texts = screenTexts(activity)
            assertTrue(texts.contains(title))
            assertTrue(texts.any { it.contains(body) && it.contains("波澜工具箱") })
        }
    }

    @Test
    fun sharedLinkOrFileReachesMainActivity() {
        // No main screen running: MainActivity is started with the link, pasted text cut off.
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "看看\nhttps://example.org/a")
        // The forwarding activity is finishing as soon as setup returns.
        assertTrue(Robolectric.buildActivity(ResolveIntentActivity::class.java, share).setup().get().isFinishing)
        val start = nextStarted()
        assertEquals(MainActivity::class.java.name, start.component?.className)
        assertEquals("https://example.org/a", start.getStringExtra("url"))
        // A shared video is played, titled by its sender; the app is offered for no thunder link.
        val video = "content://media/external/video/media/42"
        val send = Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.parse(video)).putExtra("title", "Holiday")
        Robolectric.buildActivity(ResolveIntentActivity::class.java, send).setup()
        // The started MainActivity does not run by itself, so its intent is fed to a new instance,
        // and that instance's setup starts the player checked next.
        Robolectric.buildActivity(MainActivity::class.java, nextStarted()).use { it.setup() }
        assertPlays(video, "Holiday")
        assertTrue(app.packageManager.queryIntentActivities(Intent(Intent.ACTION_VIEW, Uri.parse("thunder://QUFh")), 0).isEmpty())
        // Running: the link arrives as OnUrlChangeEvent; a web address opens the browser.
        agree()
        ActivityScenario.launch(MainActivity::class.java).use { s ->
            Robolectric.buildActivity(ResolveIntentActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/b"))).setup()
            val browser = nextStarted()
            assertEquals("com.renlenex.bolanassist.ui.browser.BrowserActivity", browser.component?.className)
            assertEquals("http://example.org/b", browser.getStringExtra("url"))
            // An opened file is played, titled by its name.
            Robolectric.buildActivity(ResolveIntentActivity::class.java, Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/Movies/trip.mp4"), "video/mp4")).setup()
            assertPlays("file:///sdcard/Movies/trip.mp4", "trip.mp4")
            // A magnet link brings the home tab with its magnet card back.
            compose.onNodeWithText(Screen.Check.name).performClick()
            val magnet = "magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567"
            Robolectric.buildActivity(ResolveIntentActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(magnet))).setup()
            compose.waitForIdle()
            s.onActivity { assertEquals(Screen.Magnet.name, it.navController?.currentDestination?.route) }
            // magnetMonitorAddress is shared top-level state, and the link must be stored there
            // exactly as given.
            assertEquals(magnet, magnetMonitorAddress)
        }
    }

    /**
     * Takes the next started intent, so it must be called right after the start of the player it
     * checks.
     */
    private fun assertPlays(url: String, title: String) {
        val play = nextStarted()
        assertEquals("com.renlenex.bolanassist.ui.player.VideoPlayerActivity", play.component?.className)
        assertEquals(url, play.getStringExtra("url"))
        assertEquals(title, play.getStringExtra("title"))
    }

    @Test
    fun uncaughtExceptionIsLoggedAndToasted() {
        // Calls the app's default handler directly with an unstarted thread, so no thread actually
        // dies.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread("worker"), IllegalStateException("boom"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("检测到异常崩溃信息，已记录崩溃日志", ShadowToast.getTextOfLatestToast())
        // The crash log goes to a crash folder under UriUtils.getRootDir, and at least one file
        // there must hold the exception's message.
        val logs = File(UriUtils.getRootDir(app), "crash").listFiles()!!
        assertTrue(logs.any { it.readText().contains("boom") })
    }

    @Test
    fun dlanServiceShowsItsNotification() {
        App.instance().startDlanForegroundService(app)
        // Robolectric only records the service start, so the next check builds and creates the
        // service itself.
        assertEquals(DlanForegroundService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        val service = Robolectric.buildService(DlanForegroundService::class.java).create().get()
        // Creating the service must put it in the foreground with a notification that carries this
        // title.
        assertEquals("波澜工具箱·投屏服务", shadowOf(shadowOf(service).lastForegroundNotification).contentTitle)
    }
}
