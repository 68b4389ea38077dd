package com.renlenex.bolanassist.ui.main.data

/**
 * Title, text and confirm action of a SimpleDialog.
 */
data class DialogData(
    val title: String = "",
    val content: String = "",
    val confirm: () -> Unit = {}
)
