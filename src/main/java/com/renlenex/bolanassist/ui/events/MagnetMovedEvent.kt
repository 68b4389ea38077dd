package com.renlenex.bolanassist.ui.events

/**
 * A finished magnet file was moved to path; the player switches to it.
 */
class MagnetMovedEvent(val path: String)
