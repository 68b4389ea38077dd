package com.renlenex.bolanassist.ui.events

/**
 * The magnet task's progress text, shown in the download notification.
 */
class MagnetDownloadProgress(val progress: String)
