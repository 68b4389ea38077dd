/*
 * Builds a scrolling Compose screen that sends live-source and video addresses to a remote host,
 * and copies picked local files into an app folder. The top composable creates one text state and
 * hands it to all three cards. The first card is where that state gets filled; the other two
 * enable their send buttons only once it is non-empty, and the second card reloads when it
 * changes. Sends go through postUrlNow, which runs the network call on the IO dispatcher against
 * the remote's /api/play path. loadFileByUri copies picked files into a video folder under the
 * app's root dir and holds a loading flag true while the copy runs.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renlenex.bolanassist.App
import com.renlenex.bolanassist.service.SubService
import com.renlenex.bolanassist.utils.FileUtil
import com.renlenex.bolanassist.utils.ToastMgr
import com.renlenex.bolanassist.utils.UriUtils
import compose.icons.TablerIcons
import compose.icons.tablericons.BrandYoutube
import compose.icons.tablericons.DeviceTv
import compose.icons.tablericons.Link
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope

/**
 * loadAddress lives here rather than in each card, so a value set through AddressView is seen by
 * ManageView and PlayView on the next recomposition.
 */
@Composable
fun LiveView() {
    // Plain remember, not rememberSaveable, so this value starts empty again after the activity is
    // recreated.
    val loadAddress = remember {
        mutableStateOf("")
    }
    Column(
        modifier = Modifier
            .padding(
                start = 10.dp, end = 10.dp
            )
            .verticalScroll(rememberScrollState())
    ) {
        // This order is the on-screen order from top to bottom, and all three cards receive the
        // same state object.
        AddressView(loadAddress)
        ManageView(loadAddress)
        PlayView(loadAddress)
    }
}

//远程地址
@Composable
fun AddressView(loadAddress: MutableState<String>) {
    // Kept with rememberSaveable so the typed text survives configuration changes; its type and
    // initial value come from AddressStateInit.
    val address = rememberSaveable {
        AddressStateInit()
    }
    // Shared by the scan button and the scan content, so both see the same scanning flag.
    val scanning = remember {
        mutableStateOf(false)
    }
    Card(
        modifier = Modifier.padding(top = 5.dp, bottom = 5.dp), shape = RoundedCornerShape(8.dp)
    ) {
        Column(modifier = Modifier.padding(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                MainIcon(TablerIcons.Link)
                Text("远程地址", fontSize = 16.sp, fontWeight = FontWeight.W600)
                // The auto-scan button is offered only while the address text is empty; it
                // disappears once any text is typed or filled in.
                if (address.value.isEmpty()) {
                    MainRightBox(modifier = Modifier.weight(1f)) {
                        AutoScanButton(scanning, address, loadAddress)
                    }
                }
            }
            // The scan content animates in and out as scanning.value changes, so it is shown only
            // while scanning is true.
            AnimatedVisibility(visible = scanning.value) {
                AutoScanContent(scanning, address, loadAddress)
            }
            Spacer(Modifier.padding(10.dp))
            MainTextField(
                value = address.value,
                onValueChange = LiveAddressSetter(address),
                placeholder = "请输入波澜投屏的IP地址"
            )
            Spacer(Modifier.padding(10.dp))
            // The click handler is built from both states; nothing in this function writes
            // loadAddress directly.
            OutlinedButton(
                onClick = LoadAddressAction(loadAddress, address),
                modifier = Modifier.align(alignment = Alignment.CenterHorizontally),
            ) {
                Text(text = "使用管理器投放")
            }
        }
    }
}

@Composable
fun AutoScanView(success: ((String) -> Unit)) {
    val infiniteAnimation = rememberInfiniteTransition()
    // The angle runs from 0 to 360 degrees over 1000 ms and then restarts, so the icon turns once
    // per second. The jump from 360 back to 0 is invisible because both angles give the same
    // orientation.
    val angle = infiniteAnimation.animateFloat(
        initialValue = 0f, targetValue = 360f, animationSpec = infiniteRepeatable(
            animation = tween(1000)
        )
    )
    Column() {
        Spacer(Modifier.padding(10.dp))
        Row(
            verticalAlignment = Alignment.Top,
        ) {
            Box(
                modifier = Modifier.rotate(angle.value),
                contentAlignment = Alignment.TopStart,
            ) {
                Icon(
                    imageVector = Icons.Rounded.Refresh,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary
                )
            }
            Text("正在自动扫描局域网...")
        }
    }
}


//远程管理
@Composable
fun ManageView(loadAddress: MutableState<String>) {
    Card(
        modifier = Modifier.padding(top = 10.dp, bottom = 5.dp), shape = RoundedCornerShape(8.dp)
    ) {
        Column(modifier = Modifier.padding(8.dp)) {
            // The scope is tied to this composition, so coroutines that the button handler
            // launches through it are cancelled when the card leaves the screen.
            val coroutineScope = rememberCoroutineScope()
            val state = remember {
                mutableStateOf("")
            }
            // Keyed on loadAddress.value, so the effect reruns each time the remote address
            // changes, cancelling any previous run. It also runs once on first composition, while
            // the address is still empty.
            LaunchedEffect(loadAddress.value) {
                loadSubUrlIfSet(loadAddress, coroutineScope, state)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                MainIcon(TablerIcons.DeviceTv)
                Text(text = "直播源定制", fontSize = 16.sp, fontWeight = FontWeight.W600)
            }
            Spacer(Modifier.padding(10.dp))
            MainTextField(
                value = state.value,
                onValueChange = ManageAddressSetter(state),
                placeholder = "请输入直播源地址"
            )
            Spacer(Modifier.padding(10.dp))
            // Disabled while loadAddress is empty, so nothing can be sent before a remote address
            // is set.
            OutlinedButton(
                onClick = ManageViewLoadAction(coroutineScope, loadAddress, state),
                modifier = Modifier.align(alignment = Alignment.CenterHorizontally),
                enabled = loadAddress.value.isNotEmpty(),
            ) {
                Text(text = "使用管理器投放")
            }
        }
    }
}

//观看视频
@Composable
fun PlayView(loadAddress: MutableState<String>) {
    Card(
        modifier = Modifier.padding(top = 10.dp, bottom = 5.dp), shape = RoundedCornerShape(8.dp)
    ) {
        Column(modifier = Modifier.padding(8.dp)) {
            val coroutineScope = rememberCoroutineScope()
            val state = remember {
                mutableStateOf("")
            }
            // True while a picked file is being copied: loadFileByUri sets it and clears it in
            // both copy callbacks, and the file buttons receive it.
            val fileLoading = remember {
                mutableStateOf(false)
            }
            val context = LocalContext.current
            // GetContent returns a content Uri, or null if the user backs out; either result goes
            // straight to the handler built for this pick.
            val videoLauncher =
                rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) {
                    PlayViewFilePicked(context, fileLoading, state, coroutineScope, loadAddress)(it)
                }
            // A second launcher is needed because each launcher has only one result callback;
            // subtitle picks go to the subtitle handler instead.
            val subLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) {
                PlayViewSubtitlePicked(context, fileLoading, coroutineScope, loadAddress)(it)
            }
            Row(modifier = Modifier.padding(0.dp), verticalAlignment = Alignment.CenterVertically) {
                MainIcon(TablerIcons.BrandYoutube)
                Text("视频投放", fontSize = 16.sp, fontWeight = FontWeight.W600)
                MainRightBox(modifier = Modifier.weight(1f)) {
                    PlayViewFileButtons(fileLoading, videoLauncher, subLauncher)
                }
            }
            Spacer(Modifier.padding(10.dp))
            MainTextField(
                value = state.value,
                onValueChange = PlayViewAddressSetter(state),
                placeholder = "请输入视频地址"
            )
            Spacer(Modifier.padding(10.dp))
            // Same guard as the live-source card: nothing is sent without a remote address.
            OutlinedButton(
                onClick = PlayViewPlayAction(state, coroutineScope, loadAddress),
                modifier = Modifier.align(alignment = Alignment.CenterHorizontally),
                enabled = loadAddress.value.isNotEmpty()
            ) {
                Text("使用管理器投放")
            }
        }
    }
}

/**
 * Returns at once, and the request runs later on the IO dispatcher. For a remote R the target is
 * R/api/play, and the callback is built with the same scope.
 */
fun postUrlNow(scope: CoroutineScope,remote:String,name:String?,url:String?,subtitle:String?){
    scope.launch(Dispatchers.IO) {
        SubService.postUrl("$remote/api/play", name, url, subtitle,PostUrlNowCallback(scope))
    }
}

fun loadFileByUri(
    context: Context,
    uri: Uri?,
    fileLoading: MutableState<Boolean>,
    subtitle: Boolean,
    successConsume: ((String, String) -> Unit)
) {
    // A cancelled pick gives a null uri, so the function returns before touching the folder or the
    // loading flag.
    uri ?: return
    val fileName = UriUtils.getFileName(uri)
    if (subtitle) {
        // The suffix check is case-sensitive and looks at the name only. "a.srt" passes, while
        // "a.SRT" or "a.txt" shows the toast and stops.
        if (!(fileName!!.endsWith(".vtt") || fileName.endsWith(".srt") || fileName.endsWith(
                ".ass"
            ))
        ) {
            ToastMgr.shortCenter(context, "仅支持vtt、srt和ass字幕文件格式")
            return
        }
    }
    // The folder is left as it is, so a video being served, a subtitle beside it or a TTS file
    // survive; the video picker empties it itself (see emptyVideoDir).
    val dirFile = videoDir()
    if (!dirFile.exists()) {
        dirFile.mkdirs()
    }
    // Set only after validation and folder creation, so a rejected subtitle never shows the
    // loading state.
    fileLoading.value = true

    // The copy keeps the picked file's own name: with root dir R and name a.mp4, the target is
    // R/video/a.mp4.
    val filePath = "${dirFile.absolutePath}${File.separator}${fileName}"
    UriUtils.getFilePathFromURI(App.application, uri, filePath, object : UriUtils.LoadListener {
        override fun success(newPath: String?) {
            fileLoading.value = false
            // A null or empty path counts as no result: the flag is still cleared, but
            // successConsume is not called.
            if (newPath?.isNotEmpty() == true) {
                successConsume(fileName!!, newPath)
            }
        }

        // On failure only the flag is reset; msg is dropped, and no toast is shown here.
        override fun failed(msg: String?) {
            fileLoading.value = false
        }
    })
}

/**
 * The path is computed fresh on each call from the same root dir, so loadFileByUri and
 * emptyVideoDir work on the same folder.
 */
private fun videoDir() = File("${UriUtils.getRootDir(App.application)}${File.separator}video")

/**
 * Picking a video empties and recreates the video folder, so only the latest video is kept there.
 */
internal fun emptyVideoDir() {
    val dirFile = videoDir()
    // Deleting and then recreating means the folder exists but is empty when this returns, as long
    // as both calls succeed.
    FileUtil.deleteDirs(dirFile.absolutePath)
    dirFile.mkdirs()
}
