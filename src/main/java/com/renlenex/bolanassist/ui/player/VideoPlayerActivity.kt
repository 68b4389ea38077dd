/*
 * Plays one stream, taken from the intent's "url" extra, in a GSYVideoPlayer screen, choosing the
 * Exo or ijk core and hardware decoding from saved preferences before the layout is set. onCreate
 * builds the player and wires the core and decoding switches. For the Exo view it also installs a
 * listener that fills the audio and subtitle track strips; for ijk, onPrepared reads the track
 * list once and fills the same strips. Each switch relaunches the activity with a clone of its
 * intent and finishes this one, marking restarting so onDestroy leaves the download engine
 * running. A progress listener saves the position per URL, which onPrepared seeks back to, and a
 * MagnetMovedEvent on a loopback URL moves playback to the downloaded file.
 */
package com.renlenex.bolanassist.ui.player

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.media3.common.Format

import com.alibaba.fastjson.JSON
import com.renlenex.bolanassist.ActivityManager
import com.renlenex.bolanassist.App
import com.renlenex.bolanassist.R
import com.renlenex.bolanassist.ui.events.MagnetMovedEvent
import com.renlenex.bolanassist.ui.thunder.ThunderManager
import com.renlenex.bolanassist.ui.thunder.thunderPlay
import com.renlenex.bolanassist.utils.DisplayUtil
import com.renlenex.bolanassist.utils.PreferenceMgr
import com.renlenex.bolanassist.utils.ShareUtil
import com.renlenex.bolanassist.utils.StringUtil
import com.renlenex.bolanassist.utils.ToastMgr
import com.shuyu.gsyvideoplayer.GSYBaseActivityDetail
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.model.VideoOptionModel
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.misc.ITrackInfo
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo

class VideoPlayerActivity : GSYBaseActivityDetail<StandardGSYVideoPlayer>() {
    /**
     * Set from the inflated layout in onCreate before initVideoBuilderMode runs, because
     * getGSYVideoPlayer dereferences it with !! and the builder setup needs it.
     */
    private var detailPlayer: StandardGSYVideoPlayer? = null
    /**
     * Guards onPrepared so the seek, orientation handling and ijk track setup run at most once per
     * activity instance, even if the player reports prepared again.
     */
    private var init = false
    // Set when a core or decoding switch starts a copy, which keeps playing the same stream.
    private var restarting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)

        // A missing preference means the Exo core; any stored value other than "exo" takes the ijk
        // branch below.
        val core = PreferenceMgr.getString(getContext(), "core", "exo")
        // With no stored choice, hardware decoding keeps whatever global GSYVideoType state is
        // already in effect.
        val useHWDecode = PreferenceMgr.getBoolean(getContext(), "ying", GSYVideoType.isMediaCodec())
        // The decoding flag is global and must be applied before the player is built and started,
        // so the choice takes effect for this playback.
        if (useHWDecode) GSYVideoType.enableMediaCodec() else GSYVideoType.disableMediaCodec()
        // The core decides both the layout and the play manager class; the Exo layout is what
        // makes detailPlayer a GSYExoSubTitleVideoView, which later code tests for with is.
        if ("exo" == core) {
            setContentView(R.layout.activity_detail_player_exo)
            PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
        } else {
            setContentView(R.layout.activity_detail_player)
            PlayerFactory.setPlayManager(IjkPlayerManager::class.java)
            // Only errors are logged from the ijk native player.
            IjkPlayerManager.setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR)
        }

        // Stores the ijk option list in GSYVideoManager before the player is created from the
        // builder, so the options apply to this session.
        initOptions()

        detailPlayer = findViewById(R.id.detail_player)

        // Runs the base class's builder setup, which reads getGSYVideoOptionBuilder; detailPlayer
        // must already be assigned here.
        initVideoBuilderMode()

        // On Android P and later, SHORT_EDGES lets the window draw into the display cutout area,
        // so video can fill the screen edge to edge in landscape.
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp: WindowManager.LayoutParams = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }

        //设置返回键
        detailPlayer!!.backButton.setOnClickListener { onBackPressed() }

        //播放地址
        val playUrl = intent.getStringExtra("url")!!
        // Only the Exo subtitle view reports track formats; the listener turns them into the
        // tappable audio and subtitle strips and the format line.
        if(detailPlayer is GSYExoSubTitleVideoView){
            (detailPlayer as GSYExoSubTitleVideoView).setFormatsListener(object : GSYExoFormatsListener {
                override fun showSubtitleTracks(subtitleFormats: MutableList<Format>?, select: String?) {
                    showSubtitleTracksForExo(subtitleFormats, select)
                }

                override fun showAudioTracks(audioFormats: MutableList<Format>?, select: String?) {
                    showAudioTracksForExo(audioFormats, select)
                }

                override fun showVideoFormat(format: Format?) {
                    if(format != null){
                        val formatText = findViewById<TextView>(R.id.format_text)
                        formatText.visibility = View.VISIBLE
                        // Example: an H.264 stream of 1920 by 1080 shows "VIDEO, video/avc, 1920 x
                        // 1080".
                        formatText.text = "VIDEO, ${format.sampleMimeType}, ${format.width} x ${format.height}"
                    }
                }

            })
        }

        // Playback starts immediately; the saved position is applied later in onPrepared, once the
        // stream is ready to seek.
        detailPlayer!!.startPlayLogic()
        // The cast assumes the fullscreen button sits in a LinearLayout, which is what allows
        // marginEnd to be set below.
        val params = detailPlayer!!.fullscreenButton.layoutParams as LinearLayout.LayoutParams
        params.width = DisplayUtil.dpToPx(getContext(), 36)
        params.height = DisplayUtil.dpToPx(getContext(), 36)

        val pad = DisplayUtil.dpToPx(getContext(), 6)
        detailPlayer!!.fullscreenButton.setPadding(0, pad, pad, pad)
        params.marginEnd = DisplayUtil.dpToPx(getContext(), 6)
        // The changed params only take effect once they are assigned back to the view.
        detailPlayer!!.fullscreenButton.layoutParams = params

        val text = findViewById<TextView>(R.id.title_text)
        text.text = intent.getStringExtra("title")

        // Hands the play URL to a share chooser, with the MIME type derived from the separate
        // "path" extra.
        findViewById<TextView>(R.id.other_text).setOnClickListener {
            ShareUtil.findChooserToDeal(
                ActivityManager.instance.getCurrentActivity(),
                playUrl,
                ShareUtil.getIntentType(intent.getStringExtra("path"))
            )
        }

        findViewById<TextView>(R.id.ijk_text).setOnClickListener {
            // Tapping the core already in use does nothing; otherwise the preference is saved and
            // the activity relaunches so onCreate picks the other layout and play manager.
            if ("ijk" == core) return@setOnClickListener
            PreferenceMgr.put(getContext(), "core", "ijk")
            val i = intent.clone() as Intent
            // Marked before finish so onDestroy does not release the download engine while the
            // relaunched copy is still streaming from it.
            restarting = true
            startActivity(i)
            finish()
        }
        findViewById<TextView>(R.id.exo_text).setOnClickListener {
            if ("exo" == core) return@setOnClickListener
            PreferenceMgr.put(getContext(), "core", "exo")
            val i = intent.clone() as Intent
            restarting = true
            startActivity(i)
            finish()
        }
        val yingText = findViewById<TextView>(R.id.ying_text)
        yingText.setOnClickListener {
            // Stores the opposite of the value read at startup, so each relaunch toggles hardware
            // decoding once.
            PreferenceMgr.put(getContext(), "ying", !useHWDecode)
            // The global flag is switched here as well, so the relaunched activity starts with it
            // already applied before it re-reads the preference.
            if (useHWDecode) {
                GSYVideoType.disableMediaCodec()
            } else {
                GSYVideoType.enableMediaCodec()
            }
            val i = intent.clone() as Intent
            restarting = true
            startActivity(i)
            finish()
        }
        // Green text marks hardware decoding as on; otherwise the layout's default colour is left.
        if (useHWDecode) {
            yingText.setTextColor(resources.getColor(R.color.greenAction))
        }
    }

    /**
     * Rebuilds the Exo audio strip from the reported formats, highlighting and moving to the front
     * the one whose id equals select; tapping a card asks the Exo player to switch to that format.
     */
    private fun showAudioTracksForExo(audioFormats: MutableList<Format>?, select: String?){
        if(audioFormats.isNullOrEmpty()){
            return
        }
        val audioGroup = findViewById<LinearLayout>(R.id.audio_container)
        // The rebuild is posted so it runs on the UI thread's queue, and old cards are cleared
        // first so repeated reports do not duplicate them.
        audioGroup.post {
            if (audioGroup.childCount > 0) {
                audioGroup.removeAllViews()
            }

            if (audioFormats.size <= 0) {
                return@post
            }

            for (audioFormat in audioFormats) {
                var audioLang = audioFormat.language

                val v = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_track_view, audioGroup, false) as CardView
                val textView: TextView = v.findViewById(R.id.textView)
                // A non-empty label wins over the language code before mapping, so a track
                // labelled "Chinese" maps even when its language code is something else.
                if (StringUtil.isNotEmpty(audioFormat.label)) {
                    audioLang = audioFormat.label
                }
                when (audioLang) {
                    "Chinese" -> {
                        audioLang = "国语"
                    }
                    "Cantonese" -> {
                        audioLang = "粤语"
                    }
                    "en" -> {
                        audioLang = "英语"
                    }
                    "zh", "zh-CN" -> {
                        audioLang = "国语"
                    }
                }
                // Example: a track with language "en", no label and 2 channels shows the English
                // label followed by ", " and the stereo label.
                var channelCount = buildAudioChannelString(audioFormat)
                if (StringUtil.isNotEmpty(channelCount)) {
                    audioLang += ", $channelCount"
                }
                textView.text = audioLang
                if ((select != null && select == audioFormat.id)) {
                    textView.setTextColor(resources.getColor(R.color.greenAction))
                }
                textView.tag = audioFormat
                textView.setOnClickListener {
                    val gsyExoSubTitleVideoView = detailPlayer as GSYExoSubTitleVideoView
                    gsyExoSubTitleVideoView.gsyExoSubTitlePlayer.changeTrack(audioFormat)
                }
                // The selected track goes to index 0, and the scroll reset after each add keeps
                // the strip at its start so that card stays visible.
                if ((select != null && select == audioFormat.id)) {
                    audioGroup.addView(v, 0)
                } else {
                    audioGroup.addView(v)
                }
                var parent = audioGroup.parent as HorizontalScrollView
                parent.scrollTo(0, 0)
            }
        }
    }

    /**
     * Same flow as the audio strip, but with subtitle label mappings and a fallback name when the
     * track has neither label nor language.
     */
    private fun showSubtitleTracksForExo(subtitleFormats: MutableList<Format>?, select: String?){
        if(subtitleFormats.isNullOrEmpty()){
            return
        }
        val subtitleGroup = findViewById<LinearLayout>(R.id.subtitle_container)
        subtitleGroup.post {
            if (subtitleGroup.childCount > 0) {
                subtitleGroup.removeAllViews()
            }

            if (subtitleFormats.size <= 0) {
                return@post
            }
            for (subtitleFormat in subtitleFormats) {
                var subtitleLang = subtitleFormat.language

                val v = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_track_view, subtitleGroup, false) as CardView
                val textView: TextView = v.findViewById(R.id.textView)
                if (StringUtil.isNotEmpty(subtitleFormat.label)) {
                    subtitleLang = subtitleFormat.label
                }
                when (subtitleLang) {
                    "Chinese" -> {
                        subtitleLang = "中文"
                    }
                    "Traditional", "Chinese Traditional" -> {
                        subtitleLang = "中文(繁体)"
                    }
                    "Simplified", "Chinese Simplified" -> {
                        subtitleLang = "中文(简体)"
                    }
                    "en" -> {
                        subtitleLang = "英语"
                    }

                }
                // hasSubtitle returns false, so an unnamed subtitle track always gets the second
                // fallback label.
                if(subtitleLang.isNullOrEmpty()){
                    subtitleLang = if(hasSubtitle()){
                        "外挂字幕"
                    }else{
                        "无名"
                    }
                }
                // Subtitle formats normally carry no channel count (Format.NO_VALUE, which is -1),
                // so the helper returns null and no suffix is added.
                var channelCount = buildAudioChannelString(subtitleFormat)
                if (StringUtil.isNotEmpty(channelCount)) {
                    subtitleLang += ", $channelCount"
                }
                textView.text = subtitleLang
                if ((select != null && select == subtitleFormat.id)) {
                    textView.setTextColor(resources.getColor(R.color.greenAction))
                }
                textView.tag = subtitleFormat
                textView.setOnClickListener {
                    val gsyExoSubTitleVideoView = detailPlayer as GSYExoSubTitleVideoView
                    gsyExoSubTitleVideoView.gsyExoSubTitlePlayer.changeTrack(subtitleFormat)

                }
                if ((select != null && select == subtitleFormat.id)) {
                    subtitleGroup.addView(v, 0)
                } else {
                    subtitleGroup.addView(v)
                }
                var parent = subtitleGroup.parent as HorizontalScrollView
                parent.scrollTo(0, 0)
            }
        }
    }

    /**
     * Builds the ijk player options: accurate seeking, a protocol whitelist and all HLS extensions
     * for network and local sources, TCP for RTSP, five reconnect attempts and subtitle output.
     * The list is stored whichever core was chosen.
     */
    private fun initOptions() {
        val option =
            VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1) //精确seek
        val list = ArrayList<VideoOptionModel>()
        list.add(option)
        list.add(
            VideoOptionModel(
                IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                "protocol_whitelist",
                "crypto,file,http,https,tcp,tls,udp,rtmp,rtsp,content,pipe"
            )
        ) //支持协议
        list.add(
            VideoOptionModel(
                IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                "allowed_extensions",
                "ALL"
            )
        ) //支持扩展

        list.add(
            VideoOptionModel(
                IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                "rtsp_transport",
                "tcp"
            )
        ) //rtsp使用tcp传输

        list.add(
            VideoOptionModel(
                IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "reconnect",
                5
            )
        ) //尝试自动重新连接次数

        list.add(
            VideoOptionModel(
                IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "subtitle",
                1
            )
        ) //启用字幕
        // Assigning a new list replaces any options left from an earlier activity in the shared
        // manager.
        GSYVideoManager.instance().optionModelList = list
    }

    override fun getGSYVideoPlayer(): StandardGSYVideoPlayer {
        return detailPlayer!!
    }

    override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
        super.onQuitFullscreen(url, *objects)
    }

    /**
     * Runs once per instance: restores the saved position, sets the orientation, and on the ijk
     * core shows the video format, picks a Chinese subtitle and builds both track strips.
     */
    override fun onPrepared(url: String?, vararg objects: Any?) {
        super.onPrepared(url, *objects)
        if (init) {
            return
        }
        init = true

        // Positions are saved per URL by the progress listener; a value of zero or less means none
        // was saved and playback starts from the beginning.
        val playPos = getPlayPos(getContext(), url!!)
        if (playPos > 0) {
            detailPlayer!!.seekTo(playPos)
        }

        // Videos taller than they are wide go straight to fullscreen through the button click;
        // others let the orientation helper decide by a simulated click.
        if (detailPlayer!!.isVerticalFullByVideoSize()) {
            detailPlayer!!.fullscreenButton.performClick()
        } else {
            orientationUtils.resolveByClick()
        }

        //加载显示ijk当前音轨
        if (detailPlayer!!.currentPlayer.gsyVideoManager.player is IjkPlayerManager) {
            var ijkPlayerManager =
                detailPlayer!!.currentPlayer.gsyVideoManager.player as IjkPlayerManager

            // Done here because the init guard keeps this block to a single run, so the text
            // output is added only once.
            if(detailPlayer is CustomStandardGSYVideoPlayer){
                //放在这里防止多次添加
                (detailPlayer as CustomStandardGSYVideoPlayer).addTextOutput(detailPlayer!!)
            }

            var trackInfos: Array<IjkTrackInfo>? = null
            // The track list comes from the ijk manager; a null result skips all track handling
            // and both strips stay empty.
            trackInfos = ijkPlayerManager.trackInfo
            if (trackInfos != null) {
                //这里要取视频信息，要不然缺VIDEO
                for (trackInfo in trackInfos) {
                    //找到视频
                    if (trackInfo.trackType == ITrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                        Timber.d("MEDIA_TRACK_TYPE_VIDEO: ${trackInfo.infoInline}")
                        val formatText = findViewById<TextView>(R.id.format_text)
                        formatText.text = trackInfo.infoInline
                        formatText.visibility = View.VISIBLE
                        break
                    }
                }

                val trackIndex =
                    ijkPlayerManager.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT)
                // Indexes here are positions in the full track array, which is what selectTrack
                // and getSelectedTrack use, not positions among subtitle tracks only.
                for ((index, trackInfo) in trackInfos.withIndex()) {
                    //找到字幕
                    if (trackInfo.trackType == ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                        // The first Chinese subtitle track (zh, zh-CN or chi) gets selected, and
                        // the search stops there. If it is already selected, no other Chinese
                        // track is picked.
                        if (trackInfo.language == "zh" || trackInfo.language == "zh-CN" || trackInfo.language == "chi") {
                            if (index != trackIndex) ijkPlayerManager.selectTrack(index)
                            break
                        }
                    }
                }
                // Splits the tracks by type; video and other types are left out of both lists.
                val audioFormats = ArrayList<IjkTrackInfo>()
                val subtitleFormats = ArrayList<IjkTrackInfo>()
                for (trackInfo in trackInfos) {
                    if (trackInfo.trackType == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                        audioFormats.add(trackInfo)
                    } else if (trackInfo.trackType == ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                        subtitleFormats.add(trackInfo)
                    }
                }
                showAudioFormats(trackInfos, audioFormats, ijkPlayerManager)
                showSubtitleFormats(trackInfos, subtitleFormats, ijkPlayerManager)
            }
        }

    }

    /**
     * Builds the ijk subtitle strip. Each card keeps the track's index in the full array, so a tap
     * selects that track and recolours the strip without rebuilding it.
     */
    private fun showSubtitleFormats(
        ijkTrackInfo: Array<IjkTrackInfo>,
        subtitleFormats: ArrayList<IjkTrackInfo>,
        ijkPlayerManager: IjkPlayerManager
    ) {
        if (subtitleFormats.isEmpty()) return
        val subtitleGroup = findViewById<LinearLayout>(R.id.subtitle_container)
        subtitleGroup.post {
            if (subtitleGroup.childCount > 0) {
                subtitleGroup.removeAllViews()
            }

            if (subtitleFormats.size <= 0) {
                return@post
            }
            // Read inside the posted block, so it reflects the Chinese subtitle selected in
            // onPrepared before the post ran.
            val selected = ijkPlayerManager.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT)
            // No selected subtitle gives -1 here, so no card is highlighted and the order stays as
            // in the track list.
            val subtitleFormat = if (selected < 0) {
                null
            } else {
                ijkTrackInfo[selected]
            }
            for (s in subtitleFormats) {
                var subtitleLang = s.infoInline
                // Example: an info text of "TIMEDTEXT, eng" becomes " eng" unless the language
                // matches one of the mapped names below.
                subtitleLang = subtitleLang.replace("TIMEDTEXT,", "")

                val v = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_track_view, subtitleGroup, false) as CardView
                val textView: TextView = v.findViewById(R.id.textView)

                when (s.language) {
                    "Chinese", "zh", "chi", "zh-CN" -> {
                        subtitleLang = "中文"
                    }
                    "Traditional", "Chinese Traditional" -> {
                        subtitleLang = "中文(繁体)"
                    }
                    "Simplified", "Chinese Simplified" -> {
                        subtitleLang = "中文(简体)"
                    }
                    "en" -> {
                        subtitleLang = "英语"
                    }

                }
                textView.text = subtitleLang

                if(subtitleFormat == s) {
                    textView.setTextColor(resources.getColor(R.color.greenAction))
                }

                // The same track object is found in the full array, giving the index that
                // selectTrack expects.
                val index = ijkTrackInfo.indexOf(s)
                textView.tag = index
                textView.setOnClickListener {
                    ijkPlayerManager.selectTrack(index)

                    // Every card is reset to the normal colour and only the tapped one is turned
                    // green, so exactly one card shows as selected after a tap.
                    val childCount = subtitleGroup.childCount
                    for (i in 0 until childCount) {
                        val child = subtitleGroup.getChildAt(i)
                        val tvChild = child.findViewById<TextView>(R.id.textView)
                        tvChild.setTextColor(resources.getColor(R.color.text))
                    }
                    (it as TextView).setTextColor(resources.getColor(R.color.greenAction))
                }
                if(subtitleFormat == s) {
                    subtitleGroup.addView(v, 0)
                } else {
                    subtitleGroup.addView(v)
                }
                var parent = subtitleGroup.parent as HorizontalScrollView
                parent.scrollTo(0, 0)
            }
        }
    }


    /**
     * Builds the ijk audio strip the same way as the subtitle strip; languages without a mapping
     * show the track's raw info text.
     */
    private fun showAudioFormats(ijkTrackInfo: Array<IjkTrackInfo>,
                                 audiosFormats: ArrayList<IjkTrackInfo>,
                                 ijkPlayerManager: IjkPlayerManager) {
        if (audiosFormats.isEmpty()) return
        val audioGroup = findViewById<LinearLayout>(R.id.audio_container)
        audioGroup.post {
            if (audioGroup.childCount > 0) {
                audioGroup.removeAllViews()
            }

            if (audiosFormats.size <= 0) {
                return@post
            }
            val selected = ijkPlayerManager.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO)
            // no audio track may be selected yet
            val audioFormat = if (selected < 0) {
                null
            } else {
                // The selected index is a position in the full array, so the track is looked up
                // there and compared by equality with each audio entry.
                ijkTrackInfo[selected]
            }
            for (s in audiosFormats) {
                var audioLang = s.infoInline

                val v = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_track_view, audioGroup, false) as CardView
                val textView: TextView = v.findViewById(R.id.textView)
                textView.text = when (s.language) {
                    "Chinese", "zh", "chi", "zh-CN" -> {
                        "国语"
                    }
                    "Cantonese" -> {
                        "粤语"
                    }
                    "en" -> {
                        "英语"
                    }
                    else -> {
                        audioLang
                    }
                }

                if(audioFormat == s) {
                    textView.setTextColor(resources.getColor(R.color.greenAction))
                }

                val index = ijkTrackInfo.indexOf(s)
                textView.tag = index
                textView.setOnClickListener {
                    ijkPlayerManager.selectTrack(index)

                    val childCount = audioGroup.childCount
                    for (i in 0 until childCount) {
                        val child = audioGroup.getChildAt(i)
                        val tvChild = child.findViewById<TextView>(R.id.textView)
                        tvChild.setTextColor(resources.getColor(R.color.text))
                    }
                    (it as TextView).setTextColor(resources.getColor(R.color.greenAction))
                }
                if(audioFormat == s) {
                    audioGroup.addView(v, 0)
                } else {
                    audioGroup.addView(v)
                }

                var parent = audioGroup.parent as HorizontalScrollView
                parent.scrollTo(0, 0)
            }
        }
    }

    /**
     * Builds the player options from the intent: the URL, the title, optional request headers,
     * touch gestures, auto rotation, fullscreen by video size and start on prepare. It also resets
     * lastTime so saving waits two seconds from setup.
     */
    override fun getGSYVideoOptionBuilder(): GSYVideoOptionBuilder {
        val imageView = ImageView(this)
        val playUrl = intent.getStringExtra("url")!!
        lastTime = System.currentTimeMillis()
        return GSYVideoOptionBuilder()
            .setThumbImageView(imageView)
            .setUrl(playUrl)
            .setEnlargeImageRes(R.drawable.exo_controls_fullscreen_enter)
            .setShrinkImageRes(R.drawable.exo_controls_fullscreen_exit)
            .setCacheWithPlay(false)
            .setVideoTitle(intent.getStringExtra("title"))
            .setIsTouchWiget(true)
            .setSoundTouch(true)
            .setRotateViewAuto(true)
            .setShowFullAnimation(false)
            .setAutoFullWithSize(true).setLockLand(false)
            .setNeedLockFull(true).setSeekRatio(10f)
            .setStartAfterPrepared(true)
            .setGSYVideoProgressListener { _, _, currentPosition, _ ->
                //记录播放的位置
                val current = System.currentTimeMillis()
                // Saves at most about every two seconds, and only past the first millisecond.
                // Example: lastTime 1000; a callback at 2500 is skipped (1500 ms), one at 3100
                // saves and sets lastTime to 3100.
                if (currentPosition > 1L && current - lastTime > 2000) {
                    lastTime = current
                    addPlayerPosition(getContext(), playUrl, currentPosition)
                }
            }
            .apply {
                // Headers arrive as a JSON object string; each key and value becomes a request
                // header.
                val h = intent.getStringExtra("headers")
                if (!h.isNullOrEmpty()) {
                    val headers = JSON.parseObject(h) as Map<String, String>
                    setMapHeadData(headers)
                    // header values may hold cookies or tokens, so only the names are logged
                    Timber.d("headers: ${headers.keys}")
                }
            }
    }

    /**
     * Time in milliseconds of the last position save, used for the throttle in the progress
     * listener.
     */
    private var lastTime = 0L

    private fun getContext(): Context {
        return this
    }

    /**
     * Maps a channel count to a display label. Example: 1 gives mono, 2 stereo, 6 or 7 the 5.1
     * label, 8 the 7.1 label, 3 to 5 or more than 8 a generic surround label, and below 1 null.
     */
    private fun buildAudioChannelString(format: Format): String? {
        val channelCount = format.channelCount
        return when {
            channelCount < 1 -> {
                null
            }
            channelCount == 1 -> {
                "单声道"
            }
            channelCount == 2 -> {
                "立体声"
            }
            channelCount == 6 || channelCount == 7 -> {
                "5.1 环绕声"
            }
            channelCount == 8 -> {
                "7.1 环绕声"
            }
            else -> {
                "环绕声"
            }
        }
    }

    override fun clickForFullScreen() {
    }

    override fun getDetailOrientationRotateAuto(): Boolean  = true


    /**
     * Only acts when the URL is a local loopback stream, as set up for downloads in progress; the
     * finished file then replaces it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMagnetMoved(event: MagnetMovedEvent) {
        if (intent.getStringExtra("url")!!
                .startsWith("http://127.0.0.1") || intent.getStringExtra("url")!!
                .startsWith("http://0.0.0.")
        ) {
            // The position is saved under the new file URL, so onPrepared in the relaunched
            // activity finds it and resumes from there.
            val current = detailPlayer?.currentPositionWhenPlaying ?: 0L
            if (current > 0) {
                addPlayerPosition(
                    this@VideoPlayerActivity,
                    "file://${event.path}",
                    current
                ) {
                    // rePlay is given to addPlayerPosition as its trailing lambda, so the switch
                    // happens through that call when a position was saved.
                    rePlay("file://${event.path}")
                }
            } else {
                rePlay("file://${event.path}")
            }
        }
    }

    /**
     * Relaunches with a cloned intent whose URL is the downloaded file. restarting stays false
     * here, so onDestroy may release the download engine.
     */
    private fun rePlay(url: String) {
        // Skipped when the activity is already finishing, so a late event cannot start a second
        // copy.
        if (!this@VideoPlayerActivity.isFinishing) {
            runOnUiThread {
                ToastMgr.shortBottomCenter(getContext(), "磁力文件下载完成，正在切换播放地址")
                val i: Intent = intent.clone() as Intent
                i.putExtra("url", url)
                startActivity(i)
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // onCreate's isRegistered check avoids double registration; unregistering here stops a
        // finished instance from handling further MagnetMovedEvents.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // The download engine and the foreground service are stopped only when thunderPlay is set
        // and "playNoSave" is on, which is the default, and no switch has handed them to a copy.
        if (!restarting && thunderPlay && PreferenceMgr.getBoolean(getContext(), "playNoSave", true)) {
            ThunderManager.release()
            App.instance().stopMagnetForegroundService()
        }
    }

    private fun hasSubtitle(): Boolean {
        return false
    }
}
