/*
 * Builds the browser screen's top app bar: a title bound to titleText, a back button, and an
 * overflow menu of search and utility entries. The overflow button, the dismiss handler and the
 * item clicks share one remembered boolean that holds the menu's open state. Search entries pass
 * URLs through loadUrlAction, which closes the menu and sends them to the activity's WebView. When
 * a key is present, it first rewrites the "磁力" suffix using the saved "smode" preference. Several
 * entries also store their engine name under the "sou" preference.
 */
package com.renlenex.bolanassist.ui.browser

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues
import com.renlenex.bolanassist.utils.ClipboardUtil
import com.renlenex.bolanassist.utils.PreferenceMgr

/**
 * An empty key makes the search entries open engine home pages, while a non-empty key is
 * URL-encoded into a query.
 */
internal class BrowserTopBarContent(
    private val titleText: MutableState<String>,
    private val activity: BrowserActivity,
    private val key: String,
    private val context: Context
) {

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() = TopAppBar(
        title = { BrowserTitleText(titleText) },
        modifier = Modifier.padding(
            rememberInsetsPaddingValues(LocalWindowInsets.current.statusBars)
        ),
        navigationIcon = { BrowserBackButton(activity = activity) },
        actions = { BrowserActions() }
    )

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun RowScope.BrowserActions() {
        // Remembered so the open or closed flag survives recomposition; the menu starts closed.
        val expandedState = remember { mutableStateOf(false) }
        // Keyed on expandedState so the same click handler instance is reused across
        // recompositions.
        val toggleExpandedAction = remember(expandedState) { OpenSearchMenu(expandedState) }
        IconButton(
            onClick = toggleExpandedAction,
            content = { MoreVertIcon() }
        )
        // With a key, the "磁力" keyword in the URL is swapped for the saved search mode
        val loadUrlAction: (String) -> Unit = { uu ->
            expandedState.value = false
            if (key.isEmpty()) {
                // Without a key the URL loads unchanged, and a null WebView makes the call do
                // nothing.
                activity.webView?.loadUrl(uu)
            } else {
                // When "smode" is unset it falls back to "磁力", which leaves the URL unchanged.
                // "在线" and "网盘" expand to longer terms, and any other saved value is substituted
                // as stored. For example, with mode "网盘", "…?q=abc 磁力" becomes "…?q=abc 云盘|网盘".
                // For the entries built here, the key goes through Uri.encode, so only the literal
                // suffix can match.
                var mode = PreferenceMgr.getString(context, "smode", "磁力")
                if (mode == "在线") {
                    mode = "在线播放"
                } else if (mode == "网盘") {
                    mode = "云盘|网盘"
                }
                activity.webView?.loadUrl(uu.replace("磁力", mode!!))
            }
        }
        DropdownMenu(
            expanded = expandedState.value,
            onDismissRequest = remember(expandedState) { CloseSearchMenu(expandedState) }
        ) {
            DropdownMenuItem(
                onClick = bingSearch(context, key, loadUrlAction),
                text = { Text(text = "网页搜索") }
            )
            DropdownMenuItem(
                onClick = wuzhuiSearch(context, key, loadUrlAction),
                text = { Text(text = "网页搜索") }
            )
            DropdownMenuItem(
                onClick = sogouSearch(context, key, loadUrlAction),
                text = { Text(text = "图片搜索") }
            )
            DropdownMenuItem(
                onClick = fsouSearch(context, key, loadUrlAction),
                text = { Text(text = "网盘搜索") }
            )
            DropdownMenuItem(
                onClick = {
                    loadUrlAction("https://m.baidu.com/" + if (key.isEmpty()) "" else "s?word=${Uri.encode(key)} 磁力")
                    PreferenceMgr.put(context, "sou", "baidu")
                },
                text = {
                    Text(
                        modifier = Modifier,
                        text = "百度"
                    )
                }
            )
            DropdownMenuItem(
                onClick = {
                    loadUrlAction(if (key.isEmpty()) "https://www.google.com.hk" else "https://www.google.com.hk/search?q=${Uri.encode(key)} 磁力")
                    PreferenceMgr.put(context, "sou", "Google")
                },
                text = { Text(text = "Google") }
            )
            DropdownMenuItem(
                onClick = {
                    loadUrlAction(if (key.isEmpty()) "https://yandex.com" else "https://yandex.com/search/?text=${Uri.encode(key)} 磁力")
                    PreferenceMgr.put(context, "sou", "Yandex")
                },
                text = { Text(text = "Yandex") }
            )
            DropdownMenuItem(
                onClick = {
                    expandedState.value = false
                    setAdUrlSubscribe(context)
                },
                text = { Text(text = "屏蔽广告") },

                )
            // Copies only when a WebView exists and has a non-empty URL; the menu closes either
            // way.
            DropdownMenuItem(
                onClick = {
                    expandedState.value = false
                    if (activity.webView == null) return@DropdownMenuItem
                    if (activity.webView?.url.isNullOrEmpty()) return@DropdownMenuItem
                    ClipboardUtil.copyToClipboardForce(context, activity.webView?.url)
                },
                text = { Text(text = "复制网址") },

                )
        }
    }
}

@Composable
fun MoreVertIcon() {
    Icon(Icons.Default.MoreVert, "更多", tint = MaterialTheme.colorScheme.primary)
}
