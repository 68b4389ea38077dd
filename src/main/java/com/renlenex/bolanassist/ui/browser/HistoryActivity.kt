/*
 * Shows the stored browsing history in a Compose screen. The activity sets the themed content, the
 * top bar offers back and clear actions, and the list body loads history.json off the main thread
 * into a shared SnapshotStateList. The bar and the body are given the same list instance, so
 * clearing it or removing an item changes what is shown at once.
 */
package com.renlenex.bolanassist.ui.browser

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues
import com.google.accompanist.systemuicontroller.SystemUiController
import com.renlenex.bolanassist.R
import com.renlenex.bolanassist.ui.theme.AppTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Visited pages (history.json), newest first.
 */
class HistoryActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { AppTheme { HistoryActivityContent(this)() } }
    }
}

/**
 * Sets the status bar color first and then the navigation bar color on the given controller.
 */
fun ApplySystemBarColors(controller: SystemUiController, status: Color, navigation: Color) {
    controller.setStatusBarColor(status)
    controller.setNavigationBarColor(navigation)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoryTopBar(activity: HistoryActivity, context: Context, list: SnapshotStateList<History>) {
    // The clear action deletes history.json and also empties the shown list, because deleting the
    // file alone would leave the on-screen list unchanged.
    TopAppBar(
        title = { Text(stringResource(R.string.history), color = MaterialTheme.colorScheme.primary) },
        modifier = Modifier.padding(rememberInsetsPaddingValues(LocalWindowInsets.current.statusBars)),
        navigationIcon = { IconButton(onClick = { activity.finish() }) { BackIcon() } },
        actions = {
            TextButton(onClick = {
                clearHistory(context)
                list.clear()
            }) { Text("清空") }
        }
    )
}

@Composable
fun HistoryListContent(scope: CoroutineScope, context: Context, list: SnapshotStateList<History>, padding: PaddingValues) {
    // Keyed on Unit, so the load runs once when this content enters composition and not on each
    // recomposition.
    LaunchedEffect(Unit) {
        scope.launch(Dispatchers.IO) {
            // The file keeps the oldest entry first, so reversing it puts the newest entry at the
            // top.
            val items = loadHistoryList(context).reversed()
            withContext(Dispatchers.Main) {
                // The list is changed on the main dispatcher. Clearing it before adding replaces
                // its contents, so a second load does not duplicate the entries.
                list.clear()
                list.addAll(items)
            }
        }
    }
    LazyColumn(Modifier.padding(padding).padding(horizontal = 10.dp)) {
        // Items are keyed by url. addHistory drops a url's earlier entry before appending it,
        // which keeps these keys distinct. The callback removes the entry from the shown list.
        items(list.toList(), key = { it.url }) { history -> HistoryItemView(history) { list.remove(history) } }
    }
}
