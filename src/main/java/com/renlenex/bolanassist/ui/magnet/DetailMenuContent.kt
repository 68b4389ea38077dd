/*
 * Renders one dropdown entry per item in the details list, with a divider between entries, and
 * routes a click by the item's url. An http url that contains neither ".m3u8" nor ".mp4" opens in
 * BrowserActivity, and one that contains either goes to the playVideo callback. Any url without
 * the http prefix is handled as a magnet link: setThunderPlay and setMagnetMonitorAddress are
 * called, then ThunderManager starts a parse. Because details is a SnapshotStateList read during
 * composition, changes to its contents make the menu recompose.
 */
package com.renlenex.bolanassist.ui.magnet

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.renlenex.bolanassist.service.model.DetailResultDTO
import com.renlenex.bolanassist.service.model.SearchResultDTO
import com.renlenex.bolanassist.ui.browser.BrowserActivity
import com.renlenex.bolanassist.ui.main.setMagnetMonitorAddress
import com.renlenex.bolanassist.ui.thunder.ThunderManager
import com.renlenex.bolanassist.ui.thunder.setThunderPlay

/**
 * details supplies the entries and dto is used only as the title fallback. context starts the
 * browser and the parse.
 */
internal class DetailMenuContent(
    private val details: SnapshotStateList<DetailResultDTO>,
    private val playVideo: (url: String?, title: String?) -> Unit,
    private val dto: SearchResultDTO,
    private val context: Context,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        scope.apply {
            // The index only suppresses the divider before the first entry, and an empty list
            // renders no entries at all.
            details.forEachIndexed { index, item ->
                if (index != 0) {
                    Divider()
                }
                DropdownMenuItem(
                    text = {
                        Text(
                            text = item.title ?: "",
                            modifier = Modifier.padding(horizontal = 0.dp, vertical = 5.dp),
                        )
                    },
                    onClick = {
                        if (item.url!!.startsWith("http")) {
                            if (!item.url!!.contains(".m3u8")
                                && !item.url!!.contains(".mp4")
                            ) {
                                val intent = Intent(context, BrowserActivity::class.java)
                                intent.putExtra("key", "")
                                intent.putExtra("url", item.url!!)
                                context.startActivity(intent)
                            } else {
                                // If the item has no title of its own, the search result's title
                                // is used instead.
                                playVideo(item.url!!, item.title ?: dto.title)
                            }
                        } else {
                            // 磁力链接
                            setThunderPlay(true)
                            // Both the play flag and the monitored address are set before
                            // ThunderManager.startParse is called.
                            setMagnetMonitorAddress(item.url!!)
                            ThunderManager.startParse(context, item.url!!)
                        }
                    },
                )
            }
        }
    }
}
