package com.renlenex.bolanassist.ui.browser

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * Black container laid over the decor view for a page's fullscreen video; it takes every touch so
 * nothing reaches the page underneath.
 */
class FullscreenHolder(context: Context) : FrameLayout(context) {
    init {
        setBackgroundColor(Color.BLACK)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean = true
}
