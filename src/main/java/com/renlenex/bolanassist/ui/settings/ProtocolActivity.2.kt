/*
 * Renders one bookmark as a card that shows its title and a single-line URL. The first longClick
 * callback opens the URL in BrowserActivity, and the second opens a menu to delete or edit the
 * bookmark. The expanded flag is shared by the long-press handler, the menu's dismiss callback and
 * both menu items, and each menu item closes the menu before acting. The menu's x offset is half
 * the screen width passed through DisplayUtil.pxToDp, minus 40, in dp.
 */
package com.renlenex.bolanassist.ui.settings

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
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renlenex.bolanassist.ui.browser.Bookmark
import com.renlenex.bolanassist.ui.browser.BookmarkAddActivity
import com.renlenex.bolanassist.ui.browser.BrowserActivity
import com.renlenex.bolanassist.ui.browser.removeBookmark
import com.renlenex.bolanassist.ui.view.longClick
import com.renlenex.bolanassist.utils.DisplayUtil
import com.renlenex.bolanassist.utils.ScreenUtil
import com.renlenex.bolanassist.utils.ToastMgr

@Composable
fun BookmarkItemView(bookmark: Bookmark, remove: () -> Unit) {
    val context = LocalContext.current
    // Remembered so the flag survives recomposition; it starts false, so the menu stays hidden
    // until the second longClick callback sets it.
    var expanded by remember { mutableStateOf(false) }
    Card(
        modifier = Modifier
            .padding(top = 5.dp, bottom = 5.dp)
            .fillMaxWidth()
            .longClick(
                { _ ->
                    val intent = Intent(context, BrowserActivity::class.java)
                    intent.putExtra("key", "")
                    // The bookmark's URL travels under the url extra to the browser screen started
                    // on the next line.
                    intent.putExtra("url", bookmark.url)
                    context.startActivity(intent)
                },
                {
                    expanded = true
                }
            ),
        shape = RoundedCornerShape(8.dp)
    ) {
        //显示文本
        Column(
            modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = bookmark.title, color = Color.DarkGray)
            // maxLines = 1 keeps a long URL to one line so the card height stays driven by the
            // title.
            Text(text = bookmark.url, color = Color.Gray, fontSize = 12.sp, maxLines = 1)
        }
        //显示长按菜单
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = {
                expanded = false
            },
            offset = DpOffset(x = (DisplayUtil.pxToDp(context, ScreenUtil.getScreenWidth(context) / 2) - 40).dp, 0.dp)
        ) {
            // Order matters: the stored bookmark is removed and a toast shown before remove()
            // runs, so the caller can update its list after storage has already changed.
            DropdownMenuItem(
                text = { Text("删除") },
                onClick = {
                    expanded = false
                    removeBookmark(context, bookmark.url)
                    ToastMgr.shortBottomCenter(context, "已删除")
                    remove()
                }
            )
            // Editing passes the current title and URL to BookmarkAddActivity and leaves the
            // stored bookmark untouched here.
            DropdownMenuItem(
                text = { Text("修改") },
                onClick = {
                    expanded = false
                    val intent = Intent(context, BookmarkAddActivity::class.java)
                    intent.putExtra("title",bookmark.title)
                    intent.putExtra("url",bookmark.url)
                    context.startActivity(intent)
                }
            )
        }
    }
}
