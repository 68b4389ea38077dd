package com.renlenex.bolanassist.ui.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Button labels shared by the dialogs in the views file.
 */
internal object ComposableSingletonsViewsKt {
  /**
   * Confirm button label, held once and shared by the dialogs.
   */
  internal val lambda_1: @Composable() RowScope.() -> Unit = {
    Text(text = "确定")
  }

  /**
   * Cancel button label.
   */
  internal val lambda_2: @Composable() RowScope.() -> Unit = {
    Text(text = "取消")
  }
}
