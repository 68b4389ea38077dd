package com.renlenex.bolanassist.ui.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Button labels shared by the dialogs in the views file.
 */
internal object ViewsButtonLabels {
  /**
   * Confirm button label, held once and shared by the dialogs.
   */
  internal val confirmLabel: @Composable() RowScope.() -> Unit = {
    Text(text = "确定")
  }

  /**
   * Cancel button label.
   */
  internal val cancelLabel: @Composable() RowScope.() -> Unit = {
    Text(text = "取消")
  }
}
