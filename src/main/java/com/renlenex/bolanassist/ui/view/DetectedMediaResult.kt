package com.renlenex.bolanassist.ui.view

/**
 * A media request sniffed from a page, with the request headers it was sent with.
 */
data class DetectedMediaResult(val url: String, val headers: Map<String, String>?)
