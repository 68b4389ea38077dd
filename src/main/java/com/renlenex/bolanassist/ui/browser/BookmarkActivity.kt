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

class BookmarkActivity : ComponentActivity() {

    /**
     * True between onPause and onResume, and false before the first pause.
     */
    private var isOnPause: Boolean = false

    private val context: Context
        get() = this
    private val activity: Activity
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enabled from the start, so a back press always finishes this activity instead of falling
        // through to any other back handling.
        onBackPressedDispatcher.addCallback(object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })

        setContent {
            AppTheme(false) {
                val context = LocalContext.current
                // remember keeps this list across recompositions but not across recreation of the
                // activity, for example on rotation.
                var bookmarks = remember { mutableStateListOf<Bookmark>() }
                val sysUiController = rememberSystemUiController()
                val backgroundColor = MaterialTheme.colorScheme.background
                val bottomBackgroundColor = MaterialTheme.colorScheme.surface

                // Keyed only on the controller, so the bars are colored once per controller; a
                // later change of the theme colors does not rerun this block.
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
                                    // The menu closes first, then the bookmarks are cleared
                                    // through the context and the in-memory list is emptied too,
                                    // so the screen state is not left holding entries that were
                                    // just cleared.
                                    DropdownMenuItem(
                                        text = { ClearBookmarksText() },
                                        onClick = {
                                            dropdownMenuExpanded = false
                                            context.clearBookmark()
                                            bookmarks.clear()
                                        }
                                    )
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
                ) { }

                // Observer is detached again when the composition leaves
                val lifecycle = LocalLifecycleOwner.current.lifecycle
                // Keyed on the lifecycle, so a new lifecycle owner removes the old observer and
                // registers a fresh one.
                DisposableEffect(lifecycle) {
                    val observer = LifecycleEventObserver { _, _ -> }
                    lifecycle.addObserver(observer)
                    onDispose {
                        lifecycle.removeObserver(observer)
                    }
                }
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
