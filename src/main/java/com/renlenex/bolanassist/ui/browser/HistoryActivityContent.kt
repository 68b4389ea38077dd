/*
 * Wraps the history screen's scaffold in ProvideWindowInsets so the composables inside it can read
 * window inset values.
 */
package com.renlenex.bolanassist.ui.browser

import androidx.compose.runtime.Composable
import com.google.accompanist.insets.ProvideWindowInsets

internal class HistoryActivityContent(
    private val activity: HistoryActivity
    ) : @Composable () -> Unit {
    @Composable
    override fun invoke() {


        ProvideWindowInsets {

            HistoryActivityScaffoldContent(activity).invoke()

        }
    }
}
