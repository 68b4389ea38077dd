/*
 * Builds the browser screen for a BrowserActivity. It reads the start URL and title from the
 * activity's intent, sets the system bar colors once, and lays out a Scaffold with a top bar, a
 * bottom toolbar and a web view under a progress bar. The web view's callbacks feed shared state:
 * load progress, page title, the WebView handed back to the activity, and detected media that the
 * bottom toolbar reads.
 */
package com.renlenex.bolanassist.ui.browser

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.accompanist.insets.ProvideWindowInsets
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.renlenex.bolanassist.ui.view.DetectedMediaResult

internal class BrowserActivityContent(private val activity: BrowserActivity) {

    @Composable
    operator fun invoke() {
        ProvideWindowInsets {

            val url = activity.intent.getStringExtra("url") ?: ""

            val systemUiController = rememberSystemUiController()
            val statusBarColor = MaterialTheme.colorScheme.surface
            val statusIconColor = MaterialTheme.colorScheme.surfaceVariant
            // Keyed on Unit, so the bar colors are applied once when this enters composition, not
            // on every recomposition; later theme changes are not picked up.
            LaunchedEffect(Unit) {
                BrowserSystemBarsEffect(
                    systemUiController,
                    statusBarColor,
                    statusIconColor
                )(this)
            }

            val context = LocalContext.current
            val title = activity.intent.getStringExtra("key") ?: ""
            // Remembered so that titles pushed by the web view survive recomposition instead of
            // resetting to the intent value.
            val titleStr = remember {
                mutableStateOf(title)
            }

            // The web view adds to this list and BrowserToolbar reads it; it is emptied whenever
            // progress reports 0.
            val detectedMedias = remember { mutableStateListOf<DetectedMediaResult>() }


            Scaffold(
                topBar = { BrowserTopBarContent(titleStr, activity, title, context)() },
                bottomBar = {
                    BrowserToolbar(
                        activity,
                        context,
                        detectedMedias
                    )()
                }) { padding ->

                Box(
                    modifier = Modifier
                        .padding(padding)
                        .fillMaxHeight(),
                    contentAlignment = Alignment.TopStart,
                ) {

                    val isLoadingProgress: MutableState<Int> = remember {
                        mutableStateOf(0)
                    }

                    CustomWebView(activity.browserActivity, url, { loading ->
                        isLoadingProgress.value = loading
                        // Progress 0 marks a new load, so media found on the previous page is
                        // dropped.
                        if (loading == 0) {
                            detectedMedias.clear()
                        }
                    }, { it ->
                        activity.webView = it
                    }, { title ->
                        titleStr.value = title
                    }, { mediaUrl, headers ->
                        detectedMedias.add(DetectedMediaResult(mediaUrl, headers))
                    })

                    // Progress is scaled by 100, e.g. 45 gives 0.45f; the bar is 2dp tall only
                    // while the value is neither 0 nor 100, otherwise 0dp and hidden.
                    LinearProgressIndicator(
                        progress = 1f * isLoadingProgress.value / 100,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(
                                if (isLoadingProgress.value != 100
                                    && isLoadingProgress.value != 0
                                ) 2.dp else 0.dp
                            ),
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
            }
        }
    }
}
