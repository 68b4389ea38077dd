/*
 * Hosts the navigation graph inside a box padded by the given padding, and maps each Screen name
 * to its view.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

/**
 * 导航: the four tabs and the TTS screen, routed by their Screen names.
 */
@Composable
fun NavBody(navController: NavHostController, padding: PaddingValues) {
    Box(modifier = Modifier.padding(padding)) {
        // The Magnet screen is the first one shown.
        NavHost(navController = navController, startDestination = Screen.Magnet.name) {
            composable(Screen.Magnet.name) { MagnetView() }
            composable(Screen.Home.name) { LiveView() }
            composable(Screen.Check.name) { CheckView() }
            // MoreView gets a callback that navigates to whatever route it passes, which is how it
            // opens other routes in this graph.
            composable(Screen.About.name) { MoreView { navController.navigate(it) } }
            composable(Screen.TTS.name) { TTSView() }
        }
    }
}
