package com.renlenex.bolanassist.ui.player

import android.content.Context

private const val PLAY_POSITION_FILE = "play_position"

/**
 * The position saved for this url by addPlayerPosition, in ms; 0 when none is saved.
 */
fun getPlayPos(context: Context, url: String): Long =
    context.getSharedPreferences(PLAY_POSITION_FILE, Context.MODE_PRIVATE).getLong(url, 0L)

/**
 * Saves the play position for url, then runs callback.
 */
fun addPlayerPosition(context: Context, url: String, pos: Long, callback: (() -> Unit)? = null) {
    context.getSharedPreferences(PLAY_POSITION_FILE, Context.MODE_PRIVATE).edit().putLong(url, pos).apply()
    callback?.invoke()
}
