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
internal object ComposableSingletonsMainActivityKt {
    /** 更多按钮 */
    internal val lambda_1_app_release: @Composable () -> Unit = {
        Icon(Icons.Filled.MoreVert, contentDescription = "更多")
    }

    /** AutoSaveButton */
    internal val lambda_2: @Composable RowScope.() -> Unit = { Text("自动保存") }

    /** NoSaveButton */
    internal val lambda_3: @Composable RowScope.() -> Unit = { Text("不保存") }

    /** 播放不保存设置弹窗 title */
    internal val lambda_4_app_release: @Composable () -> Unit = { Text("播放文件保存") }

    /** 转存公开目录弹窗: the button that turns it off, then the one that turns it on */
    internal val lambda_5_app_release: @Composable RowScope.() -> Unit = { Text("取消") }
    internal val lambda_6_app_release: @Composable RowScope.() -> Unit = { Text("确定") }

    /** 转存公开目录弹窗 title */
    internal val lambda_7_app_release: @Composable () -> Unit = { Text("转存公开目录设置") }

    /** MainDropdownMenu items, in menu order */
    internal val lambda_8: @Composable () -> Unit = { Text("播放保存设置") }
    internal val lambda_9: @Composable () -> Unit = { Text("转存公开目录") }
    internal val lambda_10: @Composable () -> Unit = { Text("广告拦截订阅") }
    internal val lambda_11: @Composable () -> Unit = { Text("磁力云播帮助") }
    internal val lambda_12: @Composable () -> Unit = { Text("使用帮助") }
    internal val lambda_13: @Composable () -> Unit = { Text("使用协议") }
    internal val lambda_14: @Composable () -> Unit = { Text("隐私政策") }
}
