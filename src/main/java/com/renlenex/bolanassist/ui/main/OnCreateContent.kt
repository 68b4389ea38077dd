/*
 * Sets up the main activity's Compose root. It keeps two flags that show help dialogs, colors the
 * system bars from the theme, and creates a navigation controller. The controller is stored on the
 * activity and provided through LocalNavController. A scaffold then holds the top bar, the bottom
 * bar and the navigation body.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.rememberNavController
import com.google.accompanist.insets.ProvideWindowInsets
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.renlenex.bolanassist.ui.theme.help
import com.renlenex.bolanassist.ui.theme.thunderHelp

@Composable
fun MainActivity.OnCreateContent() {
    ProvideWindowInsets {
        // 帮助弹窗的显示/隐藏
        val helpShow = remember { mutableStateOf(false) }
        val thunderHelpShow = remember { mutableStateOf(false) }
        // Each dialog is composed only while its own flag is true, and it receives that flag.
        if (helpShow.value) {
            HelpDialog(helpShow, help)
        }
        if (thunderHelpShow.value) {
            HelpDialog(thunderHelpShow, thunderHelp)
        }
        // 修改导航栏颜色
        val systemUiController = rememberSystemUiController()
        val colorSurface = MaterialTheme.colorScheme.surface
        val colorSurfaceVariant = MaterialTheme.colorScheme.surfaceVariant
        // Keyed on Unit, this runs only on first composition, so later theme color changes do not
        // recolor the bars.
        LaunchedEffect(Unit) {
            systemUiController.setStatusBarColor(colorSurface)
            systemUiController.setNavigationBarColor(colorSurfaceVariant)
        }
        val navController = rememberNavController()
        // This assignment repeats on each recomposition, but remember keeps it the same
        // controller.
        this@OnCreateContent.navController = navController
        val context = LocalContext.current
        CompositionLocalProvider(LocalNavController provides navController) {
            // The scaffold's inner padding reaches NavBody as it.
            Scaffold(topBar = {
                ThunderTopBar(
                    this@OnCreateContent, thunderHelpShow, helpShow, context
                )
            }, bottomBar = {
                NavBottomBar(navController)
            }, content = {
                // 导航
                NavBody(navController, it)
            })
        }
    }
}
