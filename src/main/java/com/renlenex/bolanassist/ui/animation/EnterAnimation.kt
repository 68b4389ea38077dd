/*
 * Wraps content in AnimatedVisibility whose state starts hidden and already targets visible, so
 * the content fades and expands in once, on first composition.
 */
package com.renlenex.bolanassist.ui.animation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Fades and expands the content in when it first appears.
 */
@Composable
fun EnterAnimation(content: @Composable () -> Unit) {
    // remember keeps this state across recompositions, so the entry animation plays only the first
    // time.
    val state = remember { MutableTransitionState(false).apply { targetState = true } }
    AnimatedVisibility(visibleState = state, enter = fadeIn() + expandVertically()) {
        content()
    }
}
