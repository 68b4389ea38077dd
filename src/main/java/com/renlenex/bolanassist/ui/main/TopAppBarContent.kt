/*
 * Builds the main screen's top app bar: a title, a more icon that opens a dropdown menu, and two
 * settings dialogs for saving during playback and for moving files to the public directory. The
 * menu and each dialog are shown or hidden by a Boolean MutableState. A dialog is composed only
 * while its flag is true, and its buttons clear the flag and then write or remove a preference key
 * through PreferenceMgr. The dropdown receives the dialog flags and the caller's two help flags,
 * so what the menu does with them decides when the dialogs and help open.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues
import com.renlenex.bolanassist.R
import com.renlenex.bolanassist.utils.PreferenceMgr
import com.renlenex.bolanassist.utils.ToastMgr

/**
 * The main screen's top bar. The two help flags belong to the caller. The menu and dialog flags
 * are created inside the actions slot and last only while that slot stays composed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ThunderTopBar(
    activity: MainActivity,
    thunderHelpShow: MutableState<Boolean>,
    helpShow: MutableState<Boolean>,
    context: Context
) {
            // The padding keeps the bar's content below the status bar.
            TopAppBar(
                title = { TopAppBarTitle(activity) },
                modifier = Modifier.padding(
                    rememberInsetsPaddingValues(
                        LocalWindowInsets.current.statusBars
                    )
                ),
                actions = { // RowScope 行作用域
                        val menuExpanded = remember {
                            // Starts collapsed. Its value is read further down, before the
                            // DropdownMenu is built, so flipping it recomposes this actions slot.
                            mutableStateOf(false)
                        }
                        val toggleMenu = remember(menuExpanded) {
                            // The key is the MutableState holder, not its value. The holder stays
                            // the same across recompositions, so one action instance is reused and
                            // the icon's onClick stays stable.
                            ToggleMenuAction(menuExpanded)
                        }
                        // 更多按钮
                        IconButton(
                            onClick = toggleMenu,
                            content = MainActivityLabels.moreIcon
                        )
                        // 播放不保存设置弹窗
                        val playNoSaveShow = remember {
                            // In this file this flag is only ever set to false. The play-save
                            // dialog opens through whatever MainDropdownMenu does with the flag.
                            mutableStateOf(false)
                        }
                        if (playNoSaveShow.value) {
                            // 当前播放不保存设置
                            val playNoSave = PreferenceMgr.getBoolean(activity.context, "playNoSave", true)
                            // The preference above is read again on every recomposition while the
                            // dialog is shown, and it defaults to true when the key is absent.
                            // This remember sits inside the if branch, so the dismiss action is
                            // dropped when the dialog closes and built again the next time it
                            // opens.
                            val hidePlayNoSave = remember(playNoSaveShow) {
                                ThunderSettingDismiss(playNoSaveShow)
                            }
                            // Both buttons get the activity and the flag, and the hint text shows
                            // the playNoSave value read just above.
                            AlertDialog(
                                onDismissRequest = hidePlayNoSave,
                                confirmButton = { AutoSaveButton(activity, playNoSaveShow) },
                                dismissButton = { NoSaveButton(activity, playNoSaveShow) },
                                title = MainActivityLabels.playSaveDialogTitle,
                                text = { PlayNoSaveHint(playNoSave) }
                            )
                        }

                        // 转存公开目录设置弹窗
                        val publicStoreShow = remember {
                            // Starts hidden. Like playNoSaveShow, it is set back to false only by
                            // this dialog's own handlers.
                            mutableStateOf(false)
                        }
                        if (publicStoreShow.value) {
                            // 公开目录状态
                            val publicStore = PreferenceMgr.getBoolean(activity.context, "publicStore", false)
                            // publicStore is read with a default of false, so a missing key counts
                            // as not enabled. As with the other dialog, this remembered dismiss
                            // action lives only while the dialog is composed.
                            val hidePublicStore = remember(publicStoreShow) {
                                ThunderMoveDismiss(publicStoreShow)
                            }
                            // The confirmButton slot holds the cancel action, which removes the
                            // publicStore key. The dismissButton slot holds the action that stores
                            // true. Each handler first hides the dialog, then saves the
                            // preference, then shows a toast. For example, after the confirmButton
                            // action the next opening reads the missing key as false, and the text
                            // ends with 未开启.
                            AlertDialog(
                                onDismissRequest = hidePublicStore,
                                confirmButton = {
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
                                            content = MainActivityLabels.publicDirCancelLabel
                                        )
                                },
                                dismissButton = {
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
                                            content = MainActivityLabels.publicDirConfirmLabel
                                        )
                                },
                                title = MainActivityLabels.publicDirDialogTitle,
                                text = {
                                        Text(
                                            text = "可选下载完自动到公开Download目录，设置后文件可以在相册等第三方APP中公开显示，默认仅保存到软件内置目录。当前${if (publicStore) "已开启" else "未开启"}自动转存公开目录",
                                        )
                                }
                            )
                        }

                        val expanded = menuExpanded.value
                        val dismissMenu = remember(menuExpanded) {
                            // This is keyed the same way as toggleMenu, so the collapse action
                            // survives recompositions. Reading menuExpanded.value just above is
                            // what makes this slot recompose when the menu opens or closes.
                            CollapseMenuAction(menuExpanded)
                        }
                        // 更多按钮弹出的菜单
                        DropdownMenu(
                            expanded = expanded,
                            onDismissRequest = dismissMenu,
                        ) {
                            // Hands the menu both dialog flags, the two help flags and the
                            // activity.
                            MainDropdownMenu(
                                menuExpanded,
                                playNoSaveShow,
                                publicStoreShow,
                                thunderHelpShow,
                                helpShow,
                                activity,
                                context
                            )
                        }
                },
                windowInsets = TopAppBarDefaults.windowInsets,
                colors = TopAppBarDefaults.topAppBarColors(),
                scrollBehavior = null
            )
}

/**
 * The app name in the primary colour.
 */
@Composable
fun TopAppBarTitle(activity: MainActivity) {
    // The name is looked up through the activity on every recomposition, and its colour comes from
    // the current Material theme's colorScheme.
    Text(text = activity.getString(R.string.app_name), color = MaterialTheme.colorScheme.primary)
}
