package com.renlenex.bolanassist.ui.main

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.renlenex.bolanassist.ui.browser.setAdUrlSubscribe
import com.renlenex.bolanassist.ui.settings.ProtocolActivity

/**
 * 菜单点击显示隐藏
 */
@Composable
fun ColumnScope.MainDropdownMenu(
    expanded: MutableState<Boolean>,
    thunderSettingShow: MutableState<Boolean>,
    thunderMoveShow: MutableState<Boolean>,
    thunderHelpShow: MutableState<Boolean>,
    helpShow: MutableState<Boolean>,
    activity: MainActivity,
    context: Context
) {
    // Each item first sets expanded to false, so the menu closes before its dialog or screen
    // opens. remember keys the click lambda on both states, keeping it stable across
    // recompositions.
    DropdownMenuItem(
        text = ComposableSingletonsMainActivityKt.lambda_8,
        onClick = remember(expanded, thunderSettingShow) {
            {
                expanded.value = false
                thunderSettingShow.value = true
            }
        }
    )
    DropdownMenuItem(
        text = ComposableSingletonsMainActivityKt.lambda_9,
        onClick = remember(expanded, thunderMoveShow) {
            {
                expanded.value = false
                thunderMoveShow.value = true
            }
        }
    )
    // Passes activity.context here rather than the context parameter.
    DropdownMenuItem(
        text = ComposableSingletonsMainActivityKt.lambda_10,
        onClick = {
            expanded.value = false
            setAdUrlSubscribe(activity.context)
        }
    )
    DropdownMenuItem(
        text = ComposableSingletonsMainActivityKt.lambda_11,
        onClick = remember(expanded, thunderHelpShow) {
            {
                expanded.value = false
                thunderHelpShow.value = true
            }
        }
    )
    DropdownMenuItem(
        text = ComposableSingletonsMainActivityKt.lambda_12,
        onClick = remember(expanded, helpShow) {
            {
                expanded.value = false
                helpShow.value = true
            }
        }
    )
    DropdownMenuItem(
        text = ComposableSingletonsMainActivityKt.lambda_13,
        onClick = {
            expanded.value = false
            context.startActivity(Intent(context, ProtocolActivity::class.java).apply {
                // The privacy extra is the only difference from the next item; false here.
                putExtra("privacy", false)
            })
        }
    )
    DropdownMenuItem(
        text = ComposableSingletonsMainActivityKt.lambda_14,
        onClick = {
            expanded.value = false
            context.startActivity(Intent(context, ProtocolActivity::class.java).apply {
                // Same ProtocolActivity launch, with privacy set to true.
                putExtra("privacy", true)
            })
        }
    )
}
