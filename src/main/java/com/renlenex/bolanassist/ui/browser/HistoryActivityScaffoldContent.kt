/*
 * Lays out the history screen: theme colors tint the system bars, then a Scaffold places a top bar
 * above a list body. Both receive one remembered state list of History entries, so a change made
 * through either one is recomposed into the other. Only the body gets the coroutine scope and the
 * Scaffold's padding.
 */
package com.renlenex.bolanassist.ui.browser

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.google.accompanist.systemuicontroller.rememberSystemUiController

internal class HistoryActivityScaffoldContent(
    private val activity: HistoryActivity
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val systemUiController = rememberSystemUiController()
        // These colors are read here, during composition, because MaterialTheme cannot be read
        // inside the non-composable LaunchedEffect block.
        val statusBarColor = MaterialTheme.colorScheme.surface
        val navBarColor = MaterialTheme.colorScheme.surfaceVariant

        // Tint the system bars once, when the content first enters composition
        LaunchedEffect(Unit) {
            ApplySystemBarColors(systemUiController, statusBarColor, navBarColor)
        }
        val context = LocalContext.current
        // Remembered so that every recomposition keeps the same list; it starts empty here.
        var historyList = remember { mutableStateListOf<History>() }
        val coroutineScope = rememberCoroutineScope()


        Scaffold(
            topBar = {

                HistoryTopBar(
                    activity,
                    context,
                    historyList
                )
            }
        ) { paddingValues ->

            HistoryListContent(
                coroutineScope,
                context,
                historyList,
                paddingValues
            )


        }
    }
}
