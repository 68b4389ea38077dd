/*
 * Shows one history entry as a card with its title and a one-line url. The card passes two
 * handlers to the project's longClick modifier: one opens the url in BrowserActivity, and the
 * other opens a dropdown menu. The menu's open state is a remembered flag, and each menu item
 * clears it before doing its work. From the menu the entry can be bookmarked or deleted.
 */
package com.renlenex.bolanassist.ui.browser

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renlenex.bolanassist.ui.view.longClick
import com.renlenex.bolanassist.utils.DisplayUtil
import com.renlenex.bolanassist.utils.ScreenUtil
import com.renlenex.bolanassist.utils.ToastMgr

@Composable
fun HistoryItemView(history: History, remove: () -> Unit) {
    val context = LocalContext.current
    // Held in remember so the menu stays open across recompositions; the second longClick handler
    // sets it, and dismissing the menu or clicking any item clears it.
    var expanded by remember { mutableStateOf(false) }
    Card(
        modifier = Modifier
            .padding(top = 5.dp, bottom = 5.dp)
            .fillMaxWidth()
            .longClick({
                // First handler: starts BrowserActivity with an empty "key" extra and the entry's
                // url as the "url" extra.
                val intent = Intent(context, BrowserActivity::class.java)
                intent.putExtra("key", "")
                intent.putExtra("url", history.url)
                context.startActivity(intent)
            }, {
                expanded = true
            }),
        shape = RoundedCornerShape(8.dp)
    ) {
        Column(
            modifier = Modifier
                .padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = history.title, color = Color.DarkGray)
            // maxLines = 1 keeps a long url from making the card taller; the title has no such
            // limit.
            Text(text = history.url, color = Color.Gray, fontSize = 12.sp, maxLines = 1)
        }
        // Menu is shifted towards the horizontal center of the screen
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            offset = DpOffset(
                x = DisplayUtil.pxToDp(context, ScreenUtil.getScreenWidth(context) / 2).dp - 40.dp,
                y = 0.dp
            )
        ) {
            DropdownMenuItem(
                text = {
                    Text(
                        text = "加入书签",
                        color = Color(39, 39, 39),
                        textAlign = TextAlign.Start,
                        modifier = Modifier.fillMaxWidth(),
                        fontSize = 14.sp
                    )
                },
                onClick = {
                    expanded = false
                    addBookmark(context, history.title, history.url)
                    ToastMgr.shortBottomCenter(context, "已加入书签收藏")
                }
            )
            // removeHistory runs on the current thread while holding the store's lock, so the file
            // has already been rewritten when remove() tells the caller to drop this row; it
            // deletes only the first stored entry whose url matches.
            DropdownMenuItem(
                text = {
                    Text(
                        text = "删除",
                        color = Color(253, 74, 71),
                        textAlign = TextAlign.Start,
                        modifier = Modifier.fillMaxWidth(),
                        fontSize = 14.sp
                    )
                },
                onClick = {
                    expanded = false
                    removeHistory(context, history.url)
                    ToastMgr.shortBottomCenter(context, "已删除")
                    remove()
                }
            )
        }
    }
}
