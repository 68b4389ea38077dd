/*
 * Clickable text that starts a device scan and sets scanning to true while the scan runs. On
 * success it clears scanning, writes the found address into both address and loadAddress, and
 * saves it. On failure it only clears scanning.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.foundation.clickable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import com.renlenex.bolanassist.App
import com.renlenex.bolanassist.utils.PreferenceMgr
import com.renlenex.bolanassist.utils.ScanDeviceUtil

@Composable
fun AutoScanButton(scanning: MutableState<Boolean>, address: MutableState<String>, loadAddress: MutableState<String>) {
    Text(
        text = "自动扫描",
        modifier = Modifier.clickable {
            scanning.value = true
            ScanDeviceUtil.cancelAll()
            ScanDeviceUtil({
                scanning.value = false
                address.value = it
                loadAddress.value = it
                // Saved under "sub", the same key AddressStateInit reads, so a state created later
                // starts with this address.
                PreferenceMgr.put(App.instance(), "sub", it)
            }, {
                scanning.value = false
            }).scan()
        },
        color = MaterialTheme.colorScheme.primary,
        fontSize = 14.sp
    )
}
