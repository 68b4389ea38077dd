/*
 * Fills a dropdown menu's column with seven items, driven by MutableState flags that the caller
 * owns. Every handler first sets expanded to false, which collapses the menu, and then does one
 * action: four set a dialog flag to true, one calls setAdUrlSubscribe, and two start
 * ProtocolActivity. The four flag handlers are wrapped in remember, keyed on the states they
 * write, so the same lambda is reused across recompositions until a key changes.
 */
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
    // Sets thunderSettingShow to true; the save-mode buttons and ThunderSettingDismiss set it back
    // to false.
    DropdownMenuItem(
        text = MainActivityLabels.playSaveMenuText,
        onClick = remember(expanded, thunderSettingShow) {
            {
                expanded.value = false
                thunderSettingShow.value = true
            }
        }
    )
    DropdownMenuItem(
        text = MainActivityLabels.publicDirMenuText,
        onClick = remember(expanded, thunderMoveShow) {
            {
                expanded.value = false
                thunderMoveShow.value = true
            }
        }
    )
    // This handler is not remembered, so its lambda is rebuilt on each recomposition, and it
    // passes activity.context rather than the context parameter.
    DropdownMenuItem(
        text = MainActivityLabels.adSubscribeMenuText,
        onClick = {
            expanded.value = false
            setAdUrlSubscribe(activity.context)
        }
    )
    DropdownMenuItem(
        text = MainActivityLabels.magnetHelpMenuText,
        onClick = remember(expanded, thunderHelpShow) {
            {
                expanded.value = false
                thunderHelpShow.value = true
            }
        }
    )
    DropdownMenuItem(
        text = MainActivityLabels.helpMenuText,
        onClick = remember(expanded, helpShow) {
            {
                expanded.value = false
                helpShow.value = true
            }
        }
    )
    DropdownMenuItem(
        text = MainActivityLabels.agreementMenuText,
        onClick = {
            expanded.value = false
            context.startActivity(Intent(context, ProtocolActivity::class.java).apply {
                // This item and the privacy item differ only in this extra, which is false here
                // and true there.
                putExtra("privacy", false)
            })
        }
    )
    DropdownMenuItem(
        text = MainActivityLabels.privacyMenuText,
        onClick = {
            expanded.value = false
            context.startActivity(Intent(context, ProtocolActivity::class.java).apply {
                putExtra("privacy", true)
            })
        }
    )
}
