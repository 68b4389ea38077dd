/*
 * Function object that moves the activity's WebView back only when history allows.
 */
package com.renlenex.bolanassist.ui.browser

internal class GoBackAction(private val activity: BrowserActivity) : () -> Unit {
    override fun invoke() {
        if (activity.webView?.canGoBack() == true) activity.webView?.goBack()
    }
}
