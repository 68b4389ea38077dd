package com.renlenex.bolanassist.ui.main

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues
import com.renlenex.bolanassist.utils.PreferenceMgr
import com.renlenex.bolanassist.utils.ToastMgr

/**
 * Body of the main screen's top bar, passed around as a function of composer and changed flags.
 * The two help flags belong to the caller. The menu and dialog flags are created inside the
 * actions slot and last only while that slot stays composed.
 */
internal class TopAppBarContent(
    private val activity: MainActivity,
    private val thunderHelpShow: MutableState<Boolean>,
    private val helpShow: MutableState<Boolean>,
    private val context: Context
) :
    Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // When the changed flags show no input changed and the composer allows skipping, the whole
        // bar is kept as it was. Otherwise it is rebuilt below.
        if (changed and 11 == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Trace start and end are guarded by the same check, so they always pair up within
            // this branch.
            if (isTraceInProgress()) {
                traceEventStart(
                    -1679988270,
                    changed,
                    -1,
                    "com.renlenex.bolanassist.ui.main.MainActivity.onCreate.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:154)"
                )
            }
            // Each integer key passed to composableLambda identifies that slot's group. Keys must
            // stay distinct and unchanged, or the remembered lambdas are lost on recomposition.
            // The padding keeps the bar's content below the status bar.
            TopAppBar(
                title = composableLambda(
                    composer, 1269870222, true, TopAppBarTitle(activity)
                ),
                modifier = Modifier.padding(
                    rememberInsetsPaddingValues(
                        LocalWindowInsets.current.statusBars
                    )
                ),
                actions = composableLambda(
                    composer, 1825081155, true
                ) // RowScope 行作用域
                { _: RowScope, actionsComposer: Composer, actionsChanged: Int ->
                    if (actionsChanged and 81 == 16 && actionsComposer.skipping) {
                        // The actions slot has its own changed flags and can skip on its own,
                        // apart from the outer bar.
                        actionsComposer.skipToGroupEnd()
                    } else {
                        if (isTraceInProgress()) {
                            traceEventStart(
                                1825081155,
                                actionsChanged,
                                -1,
                                "com.renlenex.bolanassist.ui.main.MainActivity.onCreate.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:162)"
                            )
                        }
                        // Remembered so the menu's open state survives recomposition. It starts
                        // closed.
                        val menuExpanded = remember {
                            mutableStateOf(false)
                        }
                        // Keyed on the state object, so one click handler is reused and rebuilt
                        // only when a different state object is passed.
                        val toggleMenu = remember(menuExpanded) {
                            ToggleMenuAction(menuExpanded)
                        }
                        // 更多按钮
                        IconButton(
                            onClick = toggleMenu,
                            content = ComposableSingletonsMainActivityKt.lambda_1_app_release
                        )
                        // 播放不保存设置弹窗
                        val playNoSaveShow = remember {
                            mutableStateOf(false)
                        }
                        // The dialog is composed only while its flag is set. While it is shown,
                        // the preference is read again on each recomposition, and it reads true
                        // when nothing is stored.
                        if (playNoSaveShow.value) {
                            // 当前播放不保存设置
                            val playNoSave = PreferenceMgr.getBoolean(activity.context, "playNoSave", true)
                            // Keyed on the flag, so the dismiss handler keeps its identity across
                            // recompositions.
                            val hidePlayNoSave = remember(playNoSaveShow) {
                                HidePlayNoSaveDialogAction(playNoSaveShow)
                            }
                            AlertDialog(
                                onDismissRequest = hidePlayNoSave,
                                confirmButton = composableLambda(
                                    actionsComposer, 31074646, true, PlayNoSaveDialogTitle(activity, playNoSaveShow)
                                ),
                                dismissButton = composableLambda(
                                    actionsComposer, -780209260, true, PlayNoSaveDialogButtons(activity, playNoSaveShow)
                                ),
                                title = ComposableSingletonsMainActivityKt.lambda_4_app_release,
                                text = composableLambda(
                                    actionsComposer,
                                    150348529,
                                    true,
                                    PlayNoSaveDialogBody(playNoSave)
                                )
                            )
                        }

                        // 转存公开目录设置弹窗
                        val publicStoreShow = remember {
                            mutableStateOf(false)
                        }
                        // The stored value reads false when absent, so removing the key in the
                        // confirm slot counts as off. Each opening reads it again, so the text
                        // follows the latest choice.
                        if (publicStoreShow.value) {
                            // 公开目录状态
                            val publicStore = PreferenceMgr.getBoolean(activity.context, "publicStore", false)
                            val hidePublicStore = remember(publicStoreShow) {
                                HidePublicStoreDialogAction(publicStoreShow)
                            }
                            AlertDialog(
                                onDismissRequest = hidePublicStore,
                                confirmButton =
                                composableLambda(
                                    actionsComposer,
                                    1266058189,
                                    true
                                ) { buttonComposer: Composer, buttonChanged: Int ->
                                    if (buttonChanged and 11 == 2 && buttonComposer.skipping) {
                                        // Same skip rule as the bar, applied to this button alone.
                                        buttonComposer.skipToGroupEnd()
                                    } else {
                                        if (isTraceInProgress()) {
                                            traceEventStart(
                                                1266058189,
                                                buttonChanged,
                                                -1,
                                                "com.renlenex.bolanassist.ui.main.MainActivity.onCreate.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:238)"
                                            )
                                        }
                                        // 取消按钮
                                        TextButton(
                                            onClick = {
                                                // 隐藏公开目录弹窗
                                                publicStoreShow.value = false
                                                // 首选项删除公开目录
                                                PreferenceMgr.remove(
                                                    activity.context,
                                                    "publicStore"
                                                )
                                                // 消息提示
                                                ToastMgr.shortBottomCenter(
                                                    activity.context, "已设置默认不转存"
                                                )
                                            },
                                            content = ComposableSingletonsMainActivityKt.lambda_5_app_release
                                        )

                                        // Closes the trace opened for this button.
                                        if (isTraceInProgress()) {
                                            traceEventEnd()
                                        }
                                    }
                                },
                                dismissButton = composableLambda(
                                    actionsComposer,
                                    -988694901,
                                    true
                                ) { buttonComposer: Composer, buttonChanged: Int ->
                                    if (buttonChanged and 11 == 2 && buttonComposer.skipping) {
                                        buttonComposer.skipToGroupEnd()
                                    } else {
                                        if (isTraceInProgress()) {
                                            traceEventStart(
                                                -988694901,
                                                buttonChanged,
                                                -1,
                                                "com.renlenex.bolanassist.ui.main.MainActivity.onCreate.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:253)"
                                            )
                                        }
                                        // 确定按钮
                                        TextButton(
                                            onClick = {
                                                // 隐藏公开目录弹窗
                                                publicStoreShow.value = false
                                                // 首选项添加公开目录
                                                PreferenceMgr.put(
                                                    activity.context, "publicStore", true
                                                )
                                                // 消息提示
                                                ToastMgr.shortBottomCenter(
                                                    activity.context, "已设置转存公开目录"
                                                )
                                            },
                                            content = ComposableSingletonsMainActivityKt.lambda_6_app_release
                                        )
                                        if (isTraceInProgress()) {
                                            traceEventEnd()
                                        }
                                    }
                                },
                                title = ComposableSingletonsMainActivityKt.lambda_7_app_release,
                                text = composableLambda(
                                    actionsComposer,
                                    -75857240,
                                    true
                                ) { textComposer: Composer, textChanged: Int ->
                                    if (textChanged and 11 == 2 && textComposer.skipping) {
                                        textComposer.skipToGroupEnd()
                                    } else {
                                        if (isTraceInProgress()) {
                                            traceEventStart(
                                                -75857240,
                                                textChanged,
                                                -1,
                                                "com.renlenex.bolanassist.ui.main.MainActivity.onCreate.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:269)"
                                            )
                                        }
                                        // The on or off wording comes from the value read when
                                        // this dialog was composed. Both buttons hide the dialog
                                        // after writing, so a stale value is never shown again.
                                        Text(
                                            text = "可选下载完自动到公开Download目录，设置后文件可以在相册等第三方APP中公开显示，默认仅保存到软件内置目录。当前${if (publicStore) "已开启" else "未开启"}自动转存公开目录",
                                        )
                                        if (isTraceInProgress()) {
                                            traceEventEnd()
                                        }
                                    }
                                }
                            )
                        }

                        // Reading the value here subscribes this scope, so toggling the flag
                        // recomposes it and opens or closes the menu.
                        val expanded = menuExpanded.value
                        val dismissMenu = remember(menuExpanded) {
                            MenuDismissAction(menuExpanded)
                        }
                        // Hands the menu both dialog flags, the two help flags from the
                        // constructor and the activity. A new instance is built on every
                        // recomposition of this scope.
                        val menuContent = MenuContent(
                            menuExpanded,
                            playNoSaveShow,
                            publicStoreShow,
                            thunderHelpShow,
                            helpShow,
                            activity,
                            context
                        )
                        // Wrapped under its own key so the menu content can recompose apart from
                        // the actions slot.
                        val menuLambda = composableLambda(
                            actionsComposer,
                            -695744843,
                            true,
                            menuContent
                        )
                        // 更多按钮弹出的菜单
                        DropdownMenu(
                            expanded = expanded,
                            onDismissRequest = dismissMenu,
                            content = menuLambda,
                        )

                        // Closes the trace for the actions slot. The outer trace closes after
                        // TopAppBar returns.
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                },
                windowInsets = TopAppBarDefaults.windowInsets,
                colors = TopAppBarDefaults.topAppBarColors(),
                scrollBehavior = null
            )
            // Pairs with the trace start at the top of this branch.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
