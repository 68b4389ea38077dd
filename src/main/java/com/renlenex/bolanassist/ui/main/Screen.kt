/*
 * Defines the app's navigation destinations as singleton objects, each carrying a display label
 * and a Tabler icon, and fixes the order of the entries shown in navigation.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.ui.graphics.vector.ImageVector
import compose.icons.TablerIcons
import compose.icons.tablericons.DeviceTv
import compose.icons.tablericons.Home
import compose.icons.tablericons.Percentage
import compose.icons.tablericons.RotateRectangle

sealed class Screen(var name: String, var icon: ImageVector) {
    object About : Screen("更多", TablerIcons.Percentage)
    object Check : Screen("校验", TablerIcons.RotateRectangle)
    object Magnet : Screen("首页", TablerIcons.Home)
    object TTS : Screen("文本转语音", TablerIcons.Percentage)
    object Home : Screen("投屏", TablerIcons.DeviceTv)

    object Items {
        /**
         * This order is the display order: Magnet comes first, and TTS is not among the four
         * entries.
         */
        val list = listOf(Magnet, Home, Check, About)
    }


}
