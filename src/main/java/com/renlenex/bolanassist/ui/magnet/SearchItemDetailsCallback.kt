/*
 * Handles the detail list fetched for one search result. It first passes loading and false to
 * setSearchItemLoading, then shows a toast if the list is null or empty, and otherwise chooses an
 * action by the list's size and url. A single http entry opens in BrowserActivity, or goes to
 * playVideo if it contains ".m3u8" or ".mp4". A single entry without the http prefix starts a
 * magnet parse through ThunderManager. Two or more entries replace the contents of details and
 * expand the details menu.
 */
package com.renlenex.bolanassist.ui.magnet

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.renlenex.bolanassist.service.model.DetailResultDTO
import com.renlenex.bolanassist.service.model.SearchResultDTO
import com.renlenex.bolanassist.ui.browser.BrowserActivity
import com.renlenex.bolanassist.ui.main.setMagnetMonitorAddress
import com.renlenex.bolanassist.ui.thunder.ThunderManager
import com.renlenex.bolanassist.ui.thunder.setThunderPlay
import com.renlenex.bolanassist.utils.ToastMgr

internal class SearchItemDetailsCallback(
    private val context: Context,
    private val loading: MutableState<Boolean>,
    private val playVideo: (url: String?, title: String?) -> Unit,
    private val dto: SearchResultDTO,
    private val details: SnapshotStateList<DetailResultDTO>,
    private val detailsExpanded: MutableState<Boolean>,
) : (List<DetailResultDTO>?) -> Unit {
    override fun invoke(list: List<DetailResultDTO>?) {
        // Loading is cleared on every call, before any check, so an empty result still stops the
        // spinner state.
        setSearchItemLoading(loading, false)
        if (list.isNullOrEmpty()) {
            ToastMgr.shortBottomCenter(context, "未获取到资源地址")
        }
        // This repeats the null and empty guard, so after the toast nothing below runs.
        list?.let {
            if (it.isNotEmpty()) {
                if (it.size == 1 && (it[0].url!!.startsWith("http"))) {
                    if (!it[0].url!!.contains(".m3u8")
                        && !it[0].url!!.contains(".mp4")
                    ) {
                        val intent = Intent(context, BrowserActivity::class.java)
                        intent.putExtra("key", "")
                        intent.putExtra("url", it[0].url!!)
                        context.startActivity(intent)
                    } else {
                        playVideo(it[0].url, it[0].title ?: dto.title)
                    }
                } else if (it.size == 1) {
                    // 唯一资源直接嗅探
                    setThunderPlay(true)
                    setMagnetMonitorAddress(it[0].url!!)
                    ThunderManager.startParse(context, it[0].url!!)
                } else {
                    // The shared list is cleared and refilled in place, so observers of the same
                    // SnapshotStateList see the new entries. This happens before the details menu
                    // is expanded.
                    details.apply {
                        clear()
                        addAll(it)
                    }
                    setSearchItemDetailsExpanded(detailsExpanded, true)
                }
            }
        }
    }
}
