/*
 * Stores the latest playback target in shared top-level variables, then either shows a short toast
 * or opens the video player with title, url and path extras.
 */
package com.renlenex.bolanassist.ui.thunder

import android.content.Context
import android.content.Intent

import com.renlenex.bolanassist.ActivityManager
import com.renlenex.bolanassist.ui.player.VideoPlayerActivity
import com.renlenex.bolanassist.utils.ToastMgr

// When false, startPlayer only records the target and reports the download task instead of opening the player
var thunderPlay = true
var playUrl = ""
var playName = ""
var playFilePath = ""
fun startPlayer(context: Context, title: String, url: String, filePath: String) {
    // These are assigned before the thunderPlay check, so they update even when no player opens.
    playUrl = url
    playName = title
    playFilePath = filePath
    if (!thunderPlay) {
        ToastMgr.shortBottomCenter(context, "已添加下载任务")
        return
    }
    val intent = Intent(context, VideoPlayerActivity::class.java)
    intent.putExtra("title", title)
    intent.putExtra("url", url)
    intent.putExtra("path", filePath)
    // Starts the activity from the tracked current activity rather than the passed context.
    ActivityManager.getInstance().currentActivity.startActivity(intent)
}
