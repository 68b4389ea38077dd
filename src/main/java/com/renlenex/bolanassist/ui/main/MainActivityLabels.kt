package com.renlenex.bolanassist.ui.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Icon and labels of the main screen's top bar, its two setting dialogs and its menu.
 */
internal object MainActivityLabels {
    /** 更多按钮 */
    internal val moreIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.MoreVert, contentDescription = "更多")
    }

    /** AutoSaveButton */
    internal val autoSaveLabel: @Composable RowScope.() -> Unit = { Text("自动保存") }

    /** NoSaveButton */
    internal val noSaveLabel: @Composable RowScope.() -> Unit = { Text("不保存") }

    /** 播放不保存设置弹窗 title */
    internal val playSaveDialogTitle: @Composable () -> Unit = { Text("播放文件保存") }

    /** 转存公开目录弹窗: the button that turns it off, then the one that turns it on */
    internal val publicDirCancelLabel: @Composable RowScope.() -> Unit = { Text("取消") }
    internal val publicDirConfirmLabel: @Composable RowScope.() -> Unit = { Text("确定") }

    /** 转存公开目录弹窗 title */
    internal val publicDirDialogTitle: @Composable () -> Unit = { Text("转存公开目录设置") }

    /** MainDropdownMenu items, in menu order */
    internal val playSaveMenuText: @Composable () -> Unit = { Text("播放保存设置") }
    internal val publicDirMenuText: @Composable () -> Unit = { Text("转存公开目录") }
    internal val adSubscribeMenuText: @Composable () -> Unit = { Text("广告拦截订阅") }
    internal val magnetHelpMenuText: @Composable () -> Unit = { Text("磁力云播帮助") }
    internal val helpMenuText: @Composable () -> Unit = { Text("使用帮助") }
    internal val agreementMenuText: @Composable () -> Unit = { Text("使用协议") }
    internal val privacyMenuText: @Composable () -> Unit = { Text("隐私政策") }
}
