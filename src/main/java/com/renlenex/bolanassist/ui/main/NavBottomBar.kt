/*
 * Draws a bottom bar whose selection follows the current back stack entry and whose taps switch
 * tabs through the shared NavHostController.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState

/**
 * 底部导航栏: one item per tab of Screen.Items.list; a tab keeps its state while another is shown.
 */
@Composable
fun NavBottomBar(navController: NavHostController) {
    // Observed as state, so the bar recomposes and moves its highlight whenever the destination
    // changes.
    val backStackEntry by navController.currentBackStackEntryAsState()
    val route = backStackEntry?.destination?.route
    NavigationBar {
        Screen.Items.list.forEach { screen ->
            NavigationBarItem(
                selected = route == screen.name,
                onClick = {
                    navController.navigate(screen.name) {
                        // Pops back to the graph's start destination before each tab change, so
                        // switching tabs does not pile up back stack entries.
                        popUpTo(navController.graph.findStartDestination().id, PopUpToSaveState)
                        // Tapping the tab that is already on top does not push a second copy of
                        // it.
                        launchSingleTop = true
                        restoreState = true
                    }
                },
                icon = { Icon(screen.icon, contentDescription = null) },
                label = { Text(screen.name) }
            )
        }
    }
}
