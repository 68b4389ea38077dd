package com.renlenex.bolanassist.ui.events

/**
 * A link handed to the app from outside while the main screen is running.
 */
class OnUrlChangeEvent(val url: String)
