/*
 * Robolectric tests of VideoPlayerActivity. launch() builds the activity from an intent with url,
 * title, path and headers extras and polls until the player reports playing. playFor advances both
 * the looper clock and the wall clock, so a position save takes place. Changing the core or
 * hardware decoding finishes the activity and starts a copy of it; restartIntent collects that
 * intent, and the test destroys the old activity and launches the new one. The first test plays a
 * local file through exo, then ijk, then ijk with hardware decoding. The second plays a stream
 * from a local JDK HttpServer, whose handler records the Referer it receives.
 */
package com.renlenex.bolanassist.ui.player

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.TrackGroup
import androidx.media3.common.Tracks
import androidx.test.core.app.ApplicationProvider
import com.renlenex.bolanassist.R
import com.renlenex.bolanassist.ui.events.MagnetMovedEvent
import com.renlenex.bolanassist.utils.PreferenceMgr
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import com.sun.net.httpserver.HttpServer
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoPlayerActivityTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * Only the HTTP test starts a server; tearDown stops it with no delay and does nothing when it
     * is null.
     */
    private var server: HttpServer? = null

    @After
    fun tearDown() {
        server?.stop(0)
    }

    /**
     * The path is always the same magnet file, which is the path the HTTP test later posts in
     * MagnetMovedEvent. A null headers value stores no header JSON.
     */
    private fun intent(url: String, title: String, headers: String? = null) =
        Intent(ctx, VideoPlayerActivity::class.java).putExtra("url", url).putExtra("title", title)
            .putExtra("path", "/sdcard/magnet/v.mp4").putExtra("headers", headers)

    /** Starts the activity and waits until its player reports playing. */
    private fun launch(i: Intent): ActivityController<VideoPlayerActivity> {
        // setup() takes the activity through create, start and resume. The loop then sleeps and
        // runs the main looper so the player's posted state changes arrive, for up to 5 s.
        val c = Robolectric.buildActivity(VideoPlayerActivity::class.java, i).setup()
        val deadline = System.currentTimeMillis() + 5000
        while (player(c).currentState != GSYBaseVideoPlayer.CURRENT_STATE_PLAYING && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_PLAYING, player(c).currentState)
        return c
    }

    private fun player(c: ActivityController<VideoPlayerActivity>) =
        c.get().findViewById<GSYBaseVideoPlayer>(R.id.detail_player)

    /** Plays on for a few seconds, long enough for the position to be saved. */
    private fun playFor(seconds: Long) {
        // idleFor moves the looper clock ahead so timed save ticks run. After the real-time sleep,
        // one more second lets the next tick save; for example, playFor(4) leads to a saved
        // position of at least 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        Thread.sleep(2100) // saves are at least 2 s apart on the wall clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * A core or decoding change finishes this activity and starts its replacement.
     */
    private fun restartIntent(c: ActivityController<VideoPlayerActivity>): Intent {
        assertTrue(c.get().isFinishing)
        return shadowOf(c.get()).nextStartedActivity
    }

    @Test
    fun localFilePlaysSavesAndResumesListsTracksAndSwitchesCoreAndDecoding() {
        // The exo core gives the subtitle-capable exo view that is asserted below.
        PreferenceMgr.put(ctx, "core", "exo")
        val file = File(ctx.filesDir, "movie.mp4").apply { writeBytes(ByteArray(64)) }
        val url = "file://${file.path}"
        val c = launch(intent(url, "本地电影"))
        assertEquals("本地电影", c.get().findViewById<TextView>(R.id.title_text).text.toString())
        assertTrue(player(c) is GSYExoSubTitleVideoView)

        playFor(4)
        // Positions are stored per url.
        val saved = getPlayPos(ctx, url)
        assertTrue("saved $saved", saved >= 2000)

        // tracks the exo player reports: chips, the selected one first; a tap selects another
        val exo = (player(c) as GSYExoSubTitleVideoView).gsyExoSubTitlePlayer
        fun audio(id: String, lang: String) = Format.Builder().setId(id).setLanguage(lang)
            .setSampleMimeType(MimeTypes.AUDIO_AAC).setChannelCount(2).build()
        val group = TrackGroup(audio("a1", "en"), audio("a2", "zh"))
        val video = Format.Builder().setId("v").setSampleMimeType(MimeTypes.VIDEO_H264).setWidth(1920).setHeight(1080).build()
        // The audio group has a2 (zh) selected and a1 (en) not, and the 1920x1080 H.264 track is
        // selected. The expected chips put zh first with a stereo label for two channels, and the
        // format line shows video/avc for H.264. Tapping the en chip moves it to the front.
        exo.onTracksChanged(Tracks(listOf(
            Tracks.Group(group, false, intArrayOf(C.FORMAT_HANDLED, C.FORMAT_HANDLED), booleanArrayOf(false, true)),
            Tracks.Group(TrackGroup(video), false, intArrayOf(C.FORMAT_HANDLED), booleanArrayOf(true)))))
        // The track update reaches the views through the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        val chips = c.get().findViewById<LinearLayout>(R.id.audio_container)
        fun chip(i: Int) = chips.getChildAt(i).findViewById<TextView>(R.id.textView)
        assertEquals(listOf("国语, 立体声", "英语, 立体声"), (0 until chips.childCount).map { chip(it).text.toString() })
        assertEquals("VIDEO, video/avc, 1920 x 1080", c.get().findViewById<TextView>(R.id.format_text).text.toString())
        chip(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("英语, 立体声", chip(0).text.toString())

        // fullscreen and back again: the fullscreen player is found by its own id, not the button's
        player(c).fullscreenButton.performClick()
        assertNotNull(player(c).fullWindowPlayer)
        // Back closes the fullscreen player first, and the activity is still not finishing.
        c.get().onBackPressed()
        assertNull(player(c).fullWindowPlayer)
        assertTrue(!c.get().isFinishing)

        // switching to ijk saves the core and restarts; the restart resumes the saved position
        c.get().findViewById<TextView>(R.id.ijk_text).performClick()
        assertEquals("ijk", PreferenceMgr.getString(ctx, "core", "exo"))
        val ijkIntent = restartIntent(c)
        // The finished activity is destroyed by hand here, because Robolectric does not do it.
        c.pause().stop().destroy()
        // the copy plays the same stream, so the magnet task and its service stay
        assertNull(shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStoppedService)
        val ijk = launch(ijkIntent)
        assertTrue(player(ijk) is CustomStandardGSYVideoPlayer)
        assertTrue(GSYVideoManager.instance().player is IjkPlayerManager)
        // The ijk copy resumes at or after the position saved under the same url.
        assertTrue(player(ijk).currentPositionWhenPlaying >= getPlayPos(ctx, url))

        // hardware decoding on: saved, applied to the ijk player after the restart, label green
        ijk.get().findViewById<TextView>(R.id.ying_text).performClick()
        val hwIntent = restartIntent(ijk)
        ijk.pause().stop().destroy()
        // This static flag outlives the destroyed activity in this JVM; clearing it means that the
        // assertion below proves the relaunch applied the saved setting.
        GSYVideoType.disableMediaCodec() // a new process starts with the library default
        val hw = launch(hwIntent)
        assertTrue(GSYVideoType.isMediaCodec())
        val mp = (GSYVideoManager.instance().player as IjkPlayerManager).mediaPlayer
        assertEquals(1, mp.getOption(4, "mediacodec"))
        assertEquals(ctx.getColor(R.color.greenAction), hw.get().findViewById<TextView>(R.id.ying_text).currentTextColor)
        hw.pause().stop().destroy()
    }

    @Test
    fun httpStreamSendsHeadersSharesAndSwitchesToTheMovedFile() {
        PreferenceMgr.put(ctx, "core", "exo")
        var referer: String? = null
        // Port 0 takes any free port, which is read back to build the url.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/v.mp4") { ex ->
                referer = ex.requestHeaders.getFirst("Referer")
                ex.sendResponseHeaders(200, 4); ex.responseBody.use { it.write(ByteArray(4)) }
            }
            start()
        }
        val url = "http://127.0.0.1:${server!!.address.port}/v.mp4"
        val c = launch(intent(url, "在线", "{\"Referer\":\"http://page.test/\"}"))
        // The JSON headers extra is sent with the player's request, so the server sees its
        // Referer.
        assertEquals("http://page.test/", referer)

        c.get().findViewById<TextView>(R.id.other_text).performClick()
        val chooser = shadowOf(c.get()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(url, shared.dataString)
        assertEquals("video/*", shared.type)

        // At least 2000 ms is saved under the http url before the move.
        playFor(3)
        EventBus.getDefault().post(MagnetMovedEvent("/sdcard/magnet/v.mp4"))
        shadowOf(Looper.getMainLooper()).idle()
        val moved = restartIntent(c)
        assertEquals("file:///sdcard/magnet/v.mp4", moved.getStringExtra("url"))
        assertEquals("在线", moved.getStringExtra("title"))
        assertTrue(getPlayPos(ctx, "file:///sdcard/magnet/v.mp4") >= 2000)

        // leaving releases the magnet task and its service, unless downloads are kept
        c.pause().stop().destroy()
        val stopped = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStoppedService
        // This first leave uses whatever playNoSave held before, and it stops the magnet
        // foreground service.
        assertEquals("com.renlenex.bolanassist.ui.service.MagnetForegroundService", stopped.component!!.className)
        PreferenceMgr.put(ctx, "playNoSave", false)
        // With playNoSave set to false, the same launch and leave stop no service.
        launch(intent(url, "在线")).pause().stop().destroy()
        assertNull(shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStoppedService)
    }
}
