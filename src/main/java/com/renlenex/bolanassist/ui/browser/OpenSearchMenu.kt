/*
 * Builds a callback that opens a menu by setting its expanded state to true.
 */
package com.renlenex.bolanassist.ui.browser

import androidx.compose.runtime.MutableState

fun OpenSearchMenu(expanded: MutableState<Boolean>): () -> Unit = { expanded.value = true }
