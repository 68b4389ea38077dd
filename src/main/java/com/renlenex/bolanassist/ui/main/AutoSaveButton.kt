package com.renlenex.bolanassist.ui.main

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.renlenex.bolanassist.utils.PreferenceMgr
import com.renlenex.bolanassist.utils.ToastMgr

/**
 * 自动保存设置
 */
@Composable
fun AutoSaveButton(activity: MainActivity, thunderSettingShow: MutableState<Boolean>) {

    // Auto-save mode is a stored false, since every reader defaults playNoSave to true; the dialog
    // closes before the toast.
    TextButton(onClick = {
        /*
         设置自动保存
         */
        thunderSettingShow.value = false
        PreferenceMgr.put(activity.context, "playNoSave", false)
        ToastMgr.shortBottomCenter(
            activity.context,
            "已设置为自动保存模式"
        )
    }, content = MainActivityLabels.autoSaveLabel)
}
