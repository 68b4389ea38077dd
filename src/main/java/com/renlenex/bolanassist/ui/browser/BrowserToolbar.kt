/*
 * Draws the browser's bottom toolbar in Compose as a thin divider above a row of five controls of
 * equal width. Four icon buttons act directly on the activity's nullable webView: back, forward,
 * reload, and bookmarking the current page. The last button shows how many media results the
 * detected list holds, and a tap on it branches on the list's size. An empty list only shows a
 * toast, one entry plays at once, and several open an XPopup list whose callbacks route back into
 * activity.playVideo or the clipboard. Because the list is a SnapshotStateList read during
 * composition, any change to it recomposes the count label.
 */
package com.renlenex.bolanassist.ui.browser

import android.content.Context
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIos
import androidx.compose.material.icons.filled.ArrowForwardIos
import androidx.compose.material.icons.filled.BookmarkAdd
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renlenex.bolanassist.ui.view.DetectedMediaResult
import com.renlenex.bolanassist.ui.view.XiuTanResultPopup
import com.renlenex.bolanassist.utils.ClipboardUtil
import com.renlenex.bolanassist.utils.ToastMgr
import com.lxj.xpopup.XPopup

/**
 * Holds the activity, a context and the shared detected-media list, but keeps no state of its own,
 * so each call to invoke reads the current webView and list.
 */
class BrowserToolbar(
    private val activity: BrowserActivity,
    private val context: Context,
    private val videoList: SnapshotStateList<DetectedMediaResult>
) {

    /**
     * Declared as an operator so that an instance is drawn by calling it like a function,
     * toolbar(), inside a composable.
     */
    @Composable
    operator fun invoke() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A 0.8 dp light grey line separates the toolbar from the content above it.
            Divider(modifier = Modifier
                .fillMaxWidth()
                .height(0.8.dp), color = Color(0xFFEEEEEE))
            // Every child gets weight(1f), so the five controls split the row's width evenly.
            Row(
                horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top
            ) {
                // Each webView call uses a safe call, so a tap before the webView exists does
                // nothing.
                IconButton(onClick = { activity.webView?.goBack() }, modifier = Modifier.weight(1f)) {
                    Icon(
                        imageVector = Icons.Default.ArrowBackIos,
                        contentDescription = "Back",
                        tint = MaterialTheme.colorScheme.onSurface
                    )
                }
                IconButton(onClick = { activity.webView?.goForward() }, modifier = Modifier.weight(1f)) {
                    Icon(
                        imageVector = Icons.Default.ArrowForwardIos,
                        contentDescription = "Forward",
                        tint = MaterialTheme.colorScheme.onSurface
                    )
                }
                IconButton(
                    onClick = { activity.webView?.reload() },
                    modifier = Modifier.weight(1f)
                ) {
                    Icon(
                        imageVector = Icons.Default.Refresh,
                        contentDescription = "Reload",
                        tint = MaterialTheme.colorScheme.onSurface
                    )
                }
                // With no webView, the title and url fall back to empty strings and addBookmark is
                // still called, and the toast follows once that call returns.
                IconButton(onClick = {
                    val title = activity.webView?.title ?: ""
                    val url = activity.webView?.url ?: ""
                    addBookmark(context, title, url)
                    ToastMgr.shortBottomCenter(context, "已加入书签收藏")
                }, modifier = Modifier.weight(1f)) {
                    Icon(
                        imageVector = Icons.Default.BookmarkAdd,
                        contentDescription = "Collect",
                        tint = MaterialTheme.colorScheme.onSurface
                    )
                }
                // The size check runs against the list as it is at tap time, not as it was when
                // the label was composed.
                TextButton(onClick = {
                    if (videoList.isEmpty()) {
                        ToastMgr.shortBottomCenter(activity.context, "没有嗅探到视频")
                        // Returning here ends the handler, so neither playback nor the popup
                        // follows the toast.
                        return@TextButton
                    } else if (videoList.size == 1) {
                        // With exactly one detection the popup is skipped and that entry plays at
                        // once.
                        activity.playVideo(videoList[0])
                    } else {
                        // The popup receives the same live list, and its callback gets point,
                        // which is compared against each entry's url, plus extra, an action key.
                        // The "下载资源" key only shows a toast, and "复制链接" copies point itself.
                        XPopup.Builder(activity.context)
                            .asCustom(
                                XiuTanResultPopup(activity.context)
                                    .with(list = videoList) { point, extra ->
                                        when (extra) {
                                            "play" -> {
                                                // If no entry's url equals point, the lambda returns
                                                // without playing anything, and if several urls
                                                // match, find takes the first one.
                                                val video =
                                                    videoList.find { it.url == point } ?: return@with
                                                activity.playVideo(video)
                                            }

                                            "下载资源" -> ToastMgr.shortBottomCenter(
                                                activity.context, "暂不支持此功能"
                                            )

                                            "复制链接" -> ClipboardUtil.copyToClipboardForce(
                                                activity.context,
                                                point
                                            )
                                        }
                                    }.withTitle("嗅探到的视频")
                            )
                            .show()
                    }
                }, modifier = Modifier.weight(1f)) {
                    // Detected video count, shown as at most "9"
                    AnimatedContent(
                        targetState = if (videoList.size > 9) "9" else "${videoList.size}",
                        transitionSpec = {
                            slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Up) togetherWith
                                    fadeOut() + slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Up)
                        }
                    ) { text ->
                        Text(
                            text = text,
                            color = if (videoList.isEmpty()) MaterialTheme.colorScheme.primary
                            else Color(0xFFED424B),
                            fontSize = 22.sp
                        )
                    }
                }
            }
        }
    }

}
