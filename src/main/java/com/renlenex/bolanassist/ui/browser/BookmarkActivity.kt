/*
 * Shows the saved bookmarks as a list of cards under a top bar. The bar's menu can clear every
 * bookmark or open BookmarkAddActivity. Tapping a card opens its URL in BrowserActivity, and a
 * long press offers delete or edit. The activity keeps the list as Compose snapshot state. The
 * same list, wrapped in a Ref, goes to BookmarkItemContent and to BookmarkDisposableEffect, so
 * they share one list instance with the screen. The small composables at the end supply the bar's
 * title, icons and menu labels.
 */
package com.renlenex.bolanassist.ui.browser

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.LifecycleEventObserver
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.renlenex.bolanassist.ui.theme.AppTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renlenex.bolanassist.ui.view.longClick
import com.renlenex.bolanassist.utils.DisplayUtil
import com.renlenex.bolanassist.utils.ScreenUtil
import com.renlenex.bolanassist.utils.ToastMgr
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.res.stringResource
import com.renlenex.bolanassist.R
import kotlin.jvm.internal.Ref

/**
 * Compose-only activity: everything on screen is built in onCreate through setContent.
 */
class BookmarkActivity : ComponentActivity() {

    /**
     * Set to true in onPause and back to false in onResume, so it is true only while the activity
     * is paused.
     */
    private var isOnPause: Boolean = false

    /**
     * Both getters return the activity itself, typed as Context or Activity.
     */
    private val context: Context
        get() = this
    private val activity: Activity
        get() = this

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The callback is enabled from the start, so every back press goes to finish(), the same
        // as the top bar's back icon.
        onBackPressedDispatcher.addCallback(object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })

        setContent {
            AppTheme(false) {
                val context = LocalContext.current
                // remember keeps this same list across recompositions. Mutating it, as clear()
                // does below, recomposes the LazyColumn. The list starts empty when it first
                // enters composition.
                var bookmarks = remember { mutableStateListOf<Bookmark>() }
                // Created once and pointing at the same list object as bookmarks, so whatever
                // receives the Ref edits the list this screen renders.
                val bookmarksRef = remember { Ref.ObjectRef<SnapshotStateList<Bookmark>>().apply { element = bookmarks } }
                val sysUiController = rememberSystemUiController()
                val backgroundColor = MaterialTheme.colorScheme.background
                val bottomBackgroundColor = MaterialTheme.colorScheme.surface

                // Keyed on the controller, so it runs again only if the controller instance
                // changes. The colors used are the theme values read in this composition.
                LaunchedEffect(sysUiController) {
                    sysUiController.setStatusBarColor(color = backgroundColor)
                    sysUiController.setNavigationBarColor(color = bottomBackgroundColor)
                }

                Scaffold(
                    topBar = {
                        TopAppBar(
                            title = { BookmarkTitle() },
                            modifier = Modifier.padding(
                                rememberInsetsPaddingValues(LocalWindowInsets.current.statusBars) // Didesain padding pada statusbar
                            ),
                            navigationIcon = {
                                IconButton(onClick = { finish() }) {
                                    BackIcon()
                                }
                            },
                            actions = {
                                var dropdownMenuExpanded by remember { mutableStateOf(false) }
                                IconButton(onClick = {
                                    dropdownMenuExpanded = true
                                }) {
                                    MoreIcon()
                                }
                                DropdownMenu(
                                    expanded = dropdownMenuExpanded,
                                    onDismissRequest = { dropdownMenuExpanded = false }
                                ) {
                                    // Clears the stored bookmarks first with
                                    // clearBookmark(context), then empties the in-memory list so
                                    // the screen shows nothing at once.
                                    DropdownMenuItem(
                                        text = { ClearBookmarksText() },
                                        onClick = {
                                            dropdownMenuExpanded = false
                                            clearBookmark(context)
                                            bookmarks.clear()
                                        }
                                    )
                                    // Opens the add screen with no extras. The edit action in
                                    // BookmarkItemView uses the same activity but passes title and
                                    // url.
                                    DropdownMenuItem(
                                        text = { AddBookmarkText() },
                                        onClick = {
                                            dropdownMenuExpanded = false
                                            startActivity(Intent(context, BookmarkAddActivity::class.java))
                                        }
                                    )
                                }
                            }
                        )
                    }
                ) { padding ->
                    LazyColumn(Modifier.padding(padding).padding(horizontal = 10.dp)) {
                        // Each row gets an IndexedValue, so it knows its position as well as the
                        // bookmark. The URL is the key, and Compose requires keys to be unique, so
                        // two bookmarks with the same URL in the list would throw.
                        // withIndex().toList() rebuilds the indexed list on each recomposition.
                        items(bookmarks.withIndex().toList(), key = { it.value.url }) { BookmarkItemContent(it, bookmarksRef) }
                    }
                }

                // Observer is detached again when the composition leaves
                val lifecycle = LocalLifecycleOwner.current.lifecycle
                // Keyed on the lifecycle, so the effect is disposed and started again only when
                // the lifecycle owner changes. It receives the context, a coroutine scope tied to
                // this composition and the shared Ref.
                DisposableEffect(lifecycle, BookmarkDisposableEffect(LocalLifecycleOwner.current, rememberCoroutineScope(), context, bookmarksRef))
            }
        }
    }

    override fun onPause() {
        super.onPause()

        isOnPause = true
    }

    override fun onResume() {
        super.onResume()

        isOnPause = false
    }

}


/**
 * One bookmark card. A tap opens bookmark.url in BrowserActivity with an empty "key" extra, and a
 * long press opens a menu with delete and edit. remove lets the caller drop the item from its own
 * list after deletion.
 */
@Composable
fun BookmarkItemView(
    bookmark: Bookmark,
    remove: () -> Unit
) {
    val context:Context = LocalContext.current
    // Menu visibility is held per card, so a long press opens only the menu of the card that was
    // pressed.
    var expanded by remember { mutableStateOf(false) }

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
            // The URL is limited to one line and set smaller and lighter than the title.
            Text(
                text = bookmark.url,
                color = Color.Gray,
                fontSize = 12.sp,
                maxLines = 1
            )
        }

        // The x offset is half the screen width in pixels, run through DisplayUtil.pxToDp, minus
        // 40, then used as dp. For example, a 1080 px width gives 540 px; if pxToDp turns that
        // into 180, the menu is shifted 140.dp to the right.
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
            // Closes the menu, deletes the stored bookmark by URL, shows a toast, and only then
            // calls remove() so the caller's list matches storage.
            DropdownMenuItem(
                text = { Text(text = "删除") },
                onClick = {
                    expanded = false
                    removeBookmark(context, bookmark.url)
                    ToastMgr.shortBottomCenter(context, "已删除")
                    remove()
                })
            // Opens BookmarkAddActivity with the current title and url, so it starts filled with
            // this bookmark.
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

@Composable
fun BookmarkTitle() {
    // Title text in the theme's primary color, taken from a string resource.
    Text(text = stringResource(R.string.bookmark), color = MaterialTheme.colorScheme.primary)
}

@Composable
fun BackIcon() {
    // The second argument is the content description used by accessibility services. The tint
    // matches the title color.
    Icon(Icons.Default.ArrowBack, "返回", tint = MaterialTheme.colorScheme.primary)
}

@Composable
fun MoreIcon() {
    // Same styling as BackIcon, used for the top bar's menu button.
    Icon(Icons.Default.MoreVert, "更多", tint = MaterialTheme.colorScheme.primary)
}

@Composable
fun ClearBookmarksText() {
    // Label for the menu item that clears every bookmark. The text is written inline rather than
    // read from resources.
    Text(text = "清空书签")
}

@Composable
fun AddBookmarkText() {
    // Label for the add menu item, read from a string resource like BookmarkTitle.
    Text(text = stringResource(R.string.add_bookmark))
}
