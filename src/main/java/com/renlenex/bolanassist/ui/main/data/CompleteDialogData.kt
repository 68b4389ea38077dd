package com.renlenex.bolanassist.ui.main.data

/**
 * An AlertDialog's state with two labelled actions.
 */
data class CompleteDialogData(
    val show: Boolean = false,
    val content: String = "",
    val confirmText: String = "",
    val confirm: () -> Unit = {},
    val cancelText: String = "",
    val cancel: () -> Unit = {}
)
