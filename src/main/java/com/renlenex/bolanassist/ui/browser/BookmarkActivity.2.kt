package com.renlenex.bolanassist.ui.browser

import android.content.Context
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
import com.renlenex.bolanassist.ui.view.longClick
import com.renlenex.bolanassist.utils.DisplayUtil
import com.renlenex.bolanassist.utils.ScreenUtil
import com.renlenex.bolanassist.utils.ToastMgr

@Composable
fun BookmarkItemView(
    bookmark: Bookmark,
    remove: () -> Unit
) {
    val context:Context = LocalContext.current
    // Set only by a long press; cleared on dismiss and by either menu item.
    var expanded by remember { mutableStateOf(false) }

    // A tap opens the url in BrowserActivity with an empty "key" extra.
    Card(
        modifier = Modifier
            .padding(top = 5.dp, bottom = 5.dp)
            .fillMaxWidth()
            .longClick(
                onClick = {
                    //调用浏览器打开
                    val intent = Intent(context, BrowserActivity::class.java)
                    intent.putExtra("key", "")
                    intent.putExtra("url", bookmark.url)
                    context.startActivity(intent)
                },
                onLongClick = { expanded = true }
            ),
        shape = RoundedCornerShape(8.dp)
    ) {
        Column(
            modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = bookmark.title, color = Color.DarkGray)
            // The url is cut to one line; the title may wrap.
            Text(
                text = bookmark.url,
                color = Color.Gray,
                fontSize = 12.sp,
                maxLines = 1
            )
        }

        // Anchors the menu near mid-card: half the screen width, converted by DisplayUtil.pxToDp,
        // less 40 dp. If that conversion gives 180, the menu shifts 140.dp right.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            offset = DpOffset(
                x =
                    ( DisplayUtil.pxToDp(
                        context,
                        ScreenUtil.getScreenWidth(context) / 2) - 40).dp,
                y = 0.dp
            )
        ) {
            // Closes the menu first, deletes the stored bookmark by url, then calls remove() so
            // the caller can drop the item from its list.
            DropdownMenuItem(
                text = { Text(text = "删除") },
                onClick = {
                    expanded = false
                    removeBookmark(context, bookmark.url)
                    ToastMgr.shortBottomCenter(context, "已删除")
                    remove()
                })
            // The editor receives the current title and url as extras.
            DropdownMenuItem(
                text = { Text(text = "修改") },
                onClick = {
                    expanded = false
                    //打开书签编辑页面
                    val intent = Intent(context, BookmarkAddActivity::class.java)
                    intent.putExtra("title", bookmark.title)
                    intent.putExtra("url", bookmark.url)
                    context.startActivity(intent)
                })
        }
    }
}
