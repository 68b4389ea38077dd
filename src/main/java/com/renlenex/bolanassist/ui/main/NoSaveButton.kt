package com.renlenex.bolanassist.ui.main

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.renlenex.bolanassist.utils.PreferenceMgr
import com.renlenex.bolanassist.utils.ToastMgr

/**
 * 不保存文件设置
 */
@Composable
fun NoSaveButton(activity: MainActivity, thunderSettingShow: MutableState<Boolean>) {

    // Writes playNoSave as true; the auto-save button writes false.
    TextButton(onClick = {
        /*
         设置不保存模式
         */
        thunderSettingShow.value = false
        PreferenceMgr.put(activity.context, "playNoSave", true)
        ToastMgr.shortBottomCenter(
            activity.context,
            "已设置为不保存模式"
        )
    },
        content = MainActivityLabels.noSaveLabel
    )

}
