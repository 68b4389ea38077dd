/*
 * Wraps WebView so that an optional listener hears of each loadUrl, stopLoading and reload call
 * just before the WebView performs it. With no listener set, it behaves as a plain WebView.
 */
package com.renlenex.bolanassist.ui.browser

import android.content.Context
import android.webkit.WebView

/**
 * WebView that tells its listener about every load, stop and reload before doing it.
 */
class HorizontalWebView(context: Context) : WebView(context) {
    var listener: SimpleLoadListener? = null

    /**
     * Every callback does nothing by default, so a listener overrides only the calls it needs.
     */
    open class SimpleLoadListener {
        open fun loadUrl(url: String?) {}
        open fun loadUrl(url: String?, additionalHttpHeaders: MutableMap<String, String>?) {}
        open fun stopLoading() {}
        open fun reload() {}
    }

    override fun loadUrl(url: String) {
        listener?.loadUrl(url)
        super.loadUrl(url)
    }

    override fun loadUrl(url: String, additionalHttpHeaders: MutableMap<String, String>) {
        listener?.loadUrl(url, additionalHttpHeaders)
        super.loadUrl(url, additionalHttpHeaders)
    }

    override fun stopLoading() {
        listener?.stopLoading()
        super.stopLoading()
    }

    override fun reload() {
        listener?.reload()
        super.reload()
    }
}
