/*
 * Builds a callback that closes a menu by setting its expanded state to false.
 */
package com.renlenex.bolanassist.ui.browser

import androidx.compose.runtime.MutableState

fun CloseSearchMenu(expanded: MutableState<Boolean>): () -> Unit = { expanded.value = false }
