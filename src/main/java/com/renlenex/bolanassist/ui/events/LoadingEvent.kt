package com.renlenex.bolanassist.ui.events

/**
 * Shows (with text) or hides the browser's loading popup.
 */
class LoadingEvent(val isShow: Boolean, val text: String = "加载中...")
