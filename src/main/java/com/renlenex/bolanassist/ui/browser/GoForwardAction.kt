/*
 * Function object that moves the activity's WebView forward only when history allows.
 */
package com.renlenex.bolanassist.ui.browser

internal class GoForwardAction(private val activity: BrowserActivity) : () -> Unit {
    override fun invoke() {
        if (activity.webView?.canGoForward() == true) activity.webView?.goForward()
    }
}
