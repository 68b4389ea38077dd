package com.renlenex.bolanassist.ui.browser

import androidx.compose.ui.graphics.Color
import com.google.accompanist.systemuicontroller.SystemUiController
import kotlinx.coroutines.CoroutineScope

// Applies the browser's status bar and navigation bar colours
fun BrowserSystemBarsEffect(
    sysUiController: SystemUiController,
    background: Color,
    bottom: Color
): suspend CoroutineScope.() -> Unit = {
    sysUiController.setStatusBarColor(background)
    sysUiController.setNavigationBarColor(bottom)
}
