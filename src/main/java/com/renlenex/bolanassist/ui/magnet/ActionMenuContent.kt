/*
 * Builds three dropdown entries for one search result inside a caller-supplied ColumnScope.
 * Because invoke is a composable operator, an instance can be called like a function with that
 * scope. Every entry's click first passes the shared expanded state and false to
 * setSearchItemExpanded, and only then does its own work. The second and third entries work on the
 * result's url: the second opens it in BrowserActivity and the third hands it to ShareUtil.
 */
package com.renlenex.bolanassist.ui.magnet

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.renlenex.bolanassist.ActivityManager
import com.renlenex.bolanassist.service.model.SearchResultDTO
import com.renlenex.bolanassist.ui.browser.BrowserActivity
import com.renlenex.bolanassist.utils.ShareUtil
import com.renlenex.bolanassist.utils.ToastMgr

/**
 * Holds the context used for toasts and for starting activities, the expanded flag shared with
 * whoever owns the menu, and the result whose url the entries act on.
 */
internal class ActionMenuContent(
    private val context: Context,
    private val expanded: MutableState<Boolean>,
    private val dto: SearchResultDTO,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // apply makes the given ColumnScope the receiver for the DropdownMenuItem calls below.
        scope.apply {
            DropdownMenuItem(
                text = {
                    Text(
                        text = "复制磁力",
                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 5.dp),
                    )
                },
                onClick = {
                    setSearchItemExpanded(expanded, false)
                    ToastMgr.shortBottomCenter(context, "此功能开发中")
                },
            )
            DropdownMenuItem(
                text = {
                    Text(
                        text = "打开页面",
                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 5.dp),
                    )
                },
                onClick = {
                    setSearchItemExpanded(expanded, false)
                    val intent = Intent(context, BrowserActivity::class.java)
                    intent.putExtra("key", "")
                    intent.putExtra("url", dto.url)
                    context.startActivity(intent)
                },
            )
            DropdownMenuItem(
                text = {
                    Text(
                        text = "分享到",
                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 5.dp),
                    )
                },
                onClick = {
                    setSearchItemExpanded(expanded, false)
                    ShareUtil.findChooserToDeal(ActivityManager.getInstance().currentActivity, dto.url)
                },
            )
        }
    }
}
