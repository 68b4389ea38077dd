/*
 * Renders the magnet tab in Compose as a scrolling column with three sections: a search area, a
 * card that hands a typed link to ThunderManager for parsing, and a list of downloaded files. The
 * search action chooses what to do from the text's prefix and from the "smode" and "sou"
 * preferences. A link with a download scheme is stored in magnetMonitorAddress. Other text opens
 * SearchMagnetActivity or BrowserActivity with a built search URL. Plain helper functions drive
 * the task popup, compare file lists, copy or move a finished file, and import a picked file into
 * the app's "video" directory.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.DpOffset
import com.renlenex.bolanassist.ActivityManager
import com.renlenex.bolanassist.App
import com.renlenex.bolanassist.R
import com.renlenex.bolanassist.ui.animation.EnterAnimation
import com.renlenex.bolanassist.ui.browser.BrowserActivity
import com.renlenex.bolanassist.ui.events.MagnetMovedEvent
import com.renlenex.bolanassist.ui.magnet.SearchMagnetActivity
import com.renlenex.bolanassist.ui.main.data.DialogData
import com.renlenex.bolanassist.ui.player.VideoPlayerActivity
import com.renlenex.bolanassist.ui.thunder.ThunderManager
import com.renlenex.bolanassist.ui.thunder.playFilePath
import com.renlenex.bolanassist.ui.thunder.playName
import com.renlenex.bolanassist.ui.thunder.playUrl
import com.renlenex.bolanassist.ui.view.longClick
import com.renlenex.bolanassist.utils.DisplayUtil
import com.renlenex.bolanassist.utils.FileEntity
import com.renlenex.bolanassist.utils.FileUtil
import com.renlenex.bolanassist.utils.HeavyTaskUtil
import com.renlenex.bolanassist.utils.PreferenceMgr
import com.renlenex.bolanassist.utils.ScreenUtil
import com.renlenex.bolanassist.utils.ShareUtil
import com.renlenex.bolanassist.utils.StringUtil
import com.renlenex.bolanassist.utils.ToastMgr
import com.renlenex.bolanassist.utils.UriUtils
import com.renlenex.bolanassist.utils.copyFileToDownloadDir
import com.lxj.xpopup.XPopup
import compose.icons.TablerIcons
import compose.icons.tablericons.Bookmark
import compose.icons.tablericons.History
import compose.icons.tablericons.Search
import java.io.File
import java.util.HashSet
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Process-wide value that searchAct overwrites whenever the query starts with magnet:, thunder:,
 * ed2k: or ftp:. No screen is opened for such text.
 */
var magnetMonitorAddress: String = ""

var magnetCopyStore = HashSet<String>()

@Composable
fun MagnetView() {
    Column(
        modifier =
        Modifier
            .padding(start = 10.dp, end = 10.dp)
            .verticalScroll(rememberScrollState())
    ) {
        MagnetSearchView()
        MagnetAddView()
        // align() only exists in ColumnScope, so the centered modifier is built here and passed
        // down. MagnetFilesView applies it only to its empty-state image.
        MagnetFilesView(Modifier.align(Alignment.CenterHorizontally))
    }
}

@Composable
fun MagnetAddView() {
    Card(
        modifier =
        Modifier.padding(
            top = 10.dp,
            bottom = 5.dp
        ),
        RoundedCornerShape(8.dp)
    ) {
        // All state below is remembered, so it survives recomposition. The text field, progress
        // line and task button all read these same holders.
        val context = LocalContext.current
        val address = remember { mutableStateOf(TextFieldValue("")) }
        val focusRequester = remember { FocusRequester() }
        val menuExpanded = remember { mutableStateOf(false) }
        val copyLoading = remember { mutableStateOf(false) }
        val progress = remember { mutableStateOf("") }
        val playAddress = remember { mutableStateOf("") }
        // LaunchedEffect(Unit) runs once while this card stays in composition. MagnetWatchLauncher
        // receives the same state holders the UI reads, so anything it writes into them redraws
        // the field, the progress text and the task button.
        LaunchedEffect(Unit) {
            MagnetWatchLauncher(this, context, copyLoading, progress, playAddress, focusRequester, address).start()
        }
        Column(modifier = Modifier.padding(10.dp)) {
            OutlinedTextField(
                value = address.value,
                onValueChange = { address.value = it },
                modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
                placeholder = { Text("磁力链接 magnet/thunder/ed2k/ftp") },
                trailingIcon = {
                    IconButton(onClick = LoadLastUrlAction(context, menuExpanded)) {
                        Icon(TablerIcons.History, contentDescription = "上次解析地址")
                    }
                    DropdownMenu(
                        expanded = menuExpanded.value,
                        onDismissRequest = { menuExpanded.value = false },
                        content = MagnetMenuContent(context, focusRequester, menuExpanded, address).content
                    )
                }
            )
            // An empty progress string hides the status line entirely, so "" means "nothing to
            // report".
            if (progress.value.isNotEmpty()) {
                Text(text = progress.value, fontSize = 12.sp, color = Color.Gray)
            }
            Row(modifier = Modifier.padding(top = 5.dp)) {
                // The text is saved under "lastUrl" before parsing starts, so the preference is
                // written even if startParse fails.
                Button(onClick = {
                    PreferenceMgr.put(context, "lastUrl", address.value.text)
                    ThunderManager.startParse(context, address.value.text)
                }) {
                    Text("解析")
                }
                // The "任务" button appears only after playAddress becomes non-empty. It opens the
                // manageFile popup for the current task.
                if (playAddress.value.isNotEmpty()) {
                    Spacer(Modifier.width(10.dp))
                    OutlinedButton(onClick = { manageFile(context) }) {
                        Text("任务")
                    }
                }
            }
        }
    }
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun MagnetSearchView() {
    // cacheList is the history list that the LazyRow shows. historyRef wraps that same list in an
    // ObjectRef, so loadSearchHistory(ctx, historyRef) and historyRowContent read and refresh one
    // shared list. The scroll state is held inside a MutableState so the loader can receive it.
    val ctx = LocalContext.current
    val inputState = remember { mutableStateOf("") }
    var inputText by inputState
    val coroutineScope = rememberCoroutineScope()
    val cacheList = remember { mutableStateListOf<String>() }
    val historyRef = remember { Ref.ObjectRef<SnapshotStateList<String>>().apply { element = cacheList } }
    val listState = remember { mutableStateOf(LazyListState()) }
    val lazyListState by listState

    // The search action is picked by prefix. http(s) text opens BrowserActivity directly with an
    // empty "key". A download-scheme link is only stored in magnetMonitorAddress. Anything else
    // becomes a search in the current mode. Only that last path can save history.
    val searchAct: () -> Unit = {
        if (inputText.startsWith("https://") || inputText.startsWith("http://")) {
            val intent = Intent(ctx, BrowserActivity::class.java)
            intent.putExtra("url", inputText)
            intent.putExtra("key", "")
            ctx.startActivity(intent)
        } else if (inputText.startsWith("magnet:") ||
            inputText.startsWith("thunder:") ||
            inputText.startsWith("ed2k:") ||
            inputText.startsWith("ftp:")
        ) {
            magnetMonitorAddress = inputText
        } else {
            // The stored mode label is mapped to the keywords appended to the query. For example,
            // "网盘" becomes "云盘|网盘" and "在线" becomes "在线播放", while "磁力" stays as it is and selects
            // the in-app magnet search.
            var keywords = PreferenceMgr.getString(ctx, "smode", "磁力")
            if (keywords == "在线") {
                keywords = "在线播放"
            } else if (keywords == "网盘") {
                keywords = "云盘|网盘"
            }

            val url: String
            // In "磁力" mode no URL is built. The raw input goes to SearchMagnetActivity as "key",
            // and url stays unassigned because only the other branch reads it.
            if (keywords == "磁力") {
                val intent = Intent(ctx, SearchMagnetActivity::class.java)
                intent.putExtra("key", inputText)
                ctx.startActivity(intent)
            } else {
                val sou = PreferenceMgr.getString(ctx, "sou", "bing")
                url = when (sou) {
                    "baidu" -> {
                        "https://m.baidu.com/s?word=" + Uri.encode(inputText) + " " + keywords
                    }

                    "wuzhui" -> {
                        "https://www.wuzhuiso.com/s?ie=utf-8&fr=none&q=" +
                            Uri.encode(inputText) + " " + keywords
                    }

                    "sogou" -> {
                        "https://m.sogou.com/web/searchList.jsp?keyword=" +
                            Uri.encode(inputText) + " " + keywords
                    }

                    "Google" -> {
                        "https://www.google.com.hk/search?q=" +
                            Uri.encode(inputText) + " " + keywords
                    }

                    "Yandex" -> {
                        "https://yandex.com/search/?text=" +
                            Uri.encode(inputText) + " " + keywords
                    }

                    "fsou" -> {
                        "https://fsoufsou.com/search?q=${Uri.encode(inputText)}+$keywords&tbn=all"
                    }

                    else -> {
                        "https://cn.bing.com/search?q=" + Uri.encode(inputText) + " " + keywords
                    }
                }

                // 如果搜索词为空，则进行浏览器的定向
                val homeUrl = if (inputText.isEmpty()) StringUtil.getHomeUrl(url) else url
                val intent = Intent(ctx, BrowserActivity::class.java)
                intent.putExtra("url", homeUrl)
                intent.putExtra("key", inputText)
                ctx.startActivity(intent)
            }

            // 缓存
            if (inputText.isNotEmpty() && inputText.length <= 15) {
                // Only search-mode queries of 1 to 15 characters reach this history step, and it
                // runs on Dispatchers.IO. The URL and download-link branches return earlier
                // without touching history.
                coroutineScope.launch(Dispatchers.IO) {
                    loadSearchHistory(ctx, cacheList, inputState, listState)
                }
            }
        }
    }

    // This adapts searchAct to the KeyboardActionScope receiver, so the Done, Go and Search IME
    // keys all trigger the same action.
    val onSearch: KeyboardActionScope.() -> Unit = { searchAct.invoke() }

    var historyShow by remember { mutableStateOf(false) }
    val isDropdownMenuFocus = remember { mutableStateOf(false) }

    // The effect is keyed on historyShow, so it restarts every time focus changes. History is
    // reloaded only when the field gains focus, not when it loses it.
    LaunchedEffect(historyShow) {
        if (historyShow) {
            coroutineScope.launch(Dispatchers.IO) {
                loadSearchHistory(ctx, historyRef)
            }
        }
    }

    Row(
        modifier = Modifier.fillMaxWidth()
    ) {
        // The preference is read on every recomposition. indexOf returns -1 if the stored label is
        // not one of the three. Selecting a segment writes "smode", which searchAct reads again at
        // search time.
        val smodes = arrayListOf("磁力", "网盘", "在线")
        val smode = PreferenceMgr.getString(ctx, "smode", "磁力")
        val smodeIndex = smodes.indexOf(smode)
        SegmentedControl(
            modifier = Modifier.weight(1f),
            items = smodes,
            defaultSelectedItemIndex = smodeIndex
        ) {
            PreferenceMgr.put(ctx, "smode", smodes[it])
        }

        Spacer(Modifier.width(5.dp))

        Card(
            modifier = Modifier.height(38.dp),
            shape = RoundedCornerShape(24),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
        ) {
            Row(modifier = Modifier.fillMaxHeight(), verticalAlignment = Alignment.CenterVertically) {
                // OpenBookmarkPage and OpenHistoryPage each build the click handler from the
                // context; they are not handlers invoked here.
                IconButton(onClick = OpenBookmarkPage(ctx)) {
                    Icon(TablerIcons.Bookmark, contentDescription = "书签")
                }
                IconButton(onClick = OpenHistoryPage(ctx)) {
                    Icon(TablerIcons.History, contentDescription = "历史记录")
                }
            }
        }
    }

    Spacer(Modifier.height(2.dp))

    // Focus drives historyShow, so the history row is visible only while this field is focused.
    // The height is capped at 100 dp even though the field is single-line.
    OutlinedTextField(
        value = inputText,
        onValueChange = { inputText = it },
        modifier =
        Modifier
            .fillMaxWidth()
            .heightIn(min = 0.dp, max = 100.dp)
            .onFocusChanged { historyShow = it.isFocused },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onDone = onSearch, onGo = onSearch, onSearch = onSearch),
        singleLine = true,
        shape = androidx.compose.material.MaterialTheme.shapes.small.copy(CornerSize(50)),
        colors =
        TextFieldDefaults.outlinedTextFieldColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant,
            focusedBorderColor = MaterialTheme.colorScheme.primary,
            unfocusedBorderColor = MaterialTheme.colorScheme.surfaceVariant
        ),
        leadingIcon = {
            Icon(
                imageVector = TablerIcons.Search,
                contentDescription = null,
                modifier =
                Modifier
                    .size(18.dp)
                    .clickable(onClick = MagnetSearchExpandOn(isDropdownMenuFocus)),
                tint = MaterialTheme.colorScheme.primary
            )
            val sou = remember { mutableStateOf("bing") }
            LaunchedEffect(Unit) {
                // sou starts as "bing" and is set once through MagnetSouSync when the leading icon
                // first composes.
                MagnetSouSync(ctx, sou).invoke()
            }
            DropdownMenu(
                expanded = isDropdownMenuFocus.value,
                onDismissRequest = MagnetSearchExpandOff(isDropdownMenuFocus)
            ) {
                // The engine menu gets the same sou state and the menu's visibility flag, so a
                // choice can update the label and close the menu.
                SearchMenuContent(sou, ctx, isDropdownMenuFocus)
            }
        },
        trailingIcon = {
            if (inputText.isNotEmpty()) {
                // The clear icon exists only while there is text, and tapping it empties the
                // shared inputState.
                Icon(
                    imageVector = Icons.Default.Clear,
                    contentDescription = "清除输入框",
                    modifier =
                    Modifier
                        .size(24.dp)
                        .clickable { inputText = "" },
                    tint = MaterialTheme.colorScheme.primary
                )
            }
        }
    )

    // The dialog state is remembered inside the animated content. It is therefore discarded once
    // the row has finished hiding, and starts as a fresh DialogData the next time the row appears.
    AnimatedVisibility(visible = historyShow) {
        // 弹窗部分
        val showDialog = remember { mutableStateOf(false) }
        val dialogDataState = remember { mutableStateOf(DialogData()) }
        if (showDialog.value) {
            SimpleDialog(
                dialogData = dialogDataState.value,
                show = showDialog
            )
        }

        LazyRow(
            modifier =
            Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            state = lazyListState
        ) {
            // historyRowContent adds the history chips into this LazyRow's scope. It shares the
            // search action and the dialog state with the "clear" chip added below.
            historyRowContent(historyRef, inputState, searchAct, showDialog, ctx, dialogDataState)()

            // The clear chip appears only while cacheList has entries. It uses a fixed key so it
            // is never confused with a history item.
            if (cacheList.isNotEmpty()) {
                item(key = "删除按钮") {
                    HistoryTextView(
                        text = "清空历史",
                        click = {
                            dialogDataState.value =
                                DialogData(
                                    title = "提醒",
                                    content = "是否清空历史记录？",
                                    confirm = {
                                        coroutineScope.launch(Dispatchers.IO) {
                                            // The stored "historyList" is removed first, then
                                            // reloaded through historyRef, so the row empties on
                                            // screen. The dialog closes at once without waiting
                                            // for this IO work.
                                            PreferenceMgr.remove(ctx, "historyList")
                                            loadSearchHistory(ctx, historyRef)
                                        }
                                        showDialog.value = false
                                    }
                                )
                            showDialog.value = true
                        }
                    )
                }
            }
        }
    }
}

/**
 * The tap and long-press callbacks default to shared no-op values. Both are wrapped into the
 * longClick modifier before background and padding, so the whole padded chip reacts to touch.
 */
@Composable
fun HistoryTextView(
    text: String,
    click: () -> Unit = HistoryTextViewNoClick,
    longClick: () -> Unit = HistoryTextViewNoLongClick
) {
    Card(
        shape = RoundedCornerShape(50),
        modifier = Modifier
    ) {
        Box(
            modifier =
            Modifier
                .longClick(HistoryTextViewTap(click), HistoryTextViewLongPress(longClick))
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .padding(horizontal = 12.dp, vertical = 5.dp)
        ) {
            Text(
                text = text,
                fontSize = 12.sp
            )
        }
    }
}

@Composable
fun MagnetFilesView(modifier: Modifier = Modifier) {
    // The effect's own scope goes unused. Loading runs on Dispatchers.IO inside the remembered
    // scope, and refreshLocalFiles fills fileList in place.
    val coroutineScope = rememberCoroutineScope()
    val fileList = remember { mutableStateListOf<FileEntity>() }
    val context = LocalContext.current
    LaunchedEffect(Unit) {
        coroutineScope.launch(Dispatchers.IO) {
            refreshLocalFiles(context, fileList)
        }
    }

    Spacer(Modifier.padding(5.dp))
    // The count is shown only when there are files, for example "已下载文件(3)". An empty list shows
    // just the label.
    Text(text = "已下载文件" + if (fileList.isEmpty()) "" else "(${fileList.size})", color = Color.Gray)

    AnimatedVisibility(
        visible = fileList.isNotEmpty(),
        enter = fadeIn() + expandVertically()
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            fileList.forEach { file ->
                key(file.name, file.path, file.timestamp) {
                    // MagnetFileViewItem returns a composable lambda, which is invoked here inside
                    // the animation wrapper.
                    EnterAnimation { MagnetFileViewItem(file)() }
                }
            }
        }
    }

    if (fileList.isEmpty()) {
        Image(
            bitmap = ImageBitmap.imageResource(com.renlenex.bolanassist.R.drawable.file_empty),
            contentDescription = null,
            modifier = modifier
        )
    }
}

/**
 * A tap opens VideoPlayerActivity for this file. It starts from ActivityManager's current activity
 * rather than from ctx. A long press only opens the dropdown menu.
 */
@Composable
fun MagnetFileView(file: FileEntity) {
    val ctx = LocalContext.current
    val isLongClickMenuFocus = remember { mutableStateOf(false) }

    Card(
        modifier =
        Modifier
            .padding(
                top = 5.dp,
                bottom = 5.dp
            )
            .fillMaxWidth()
            .longClick(
                {
                    val intent = Intent(ctx, VideoPlayerActivity::class.java)
                    intent.putExtra("title", file.name)
                    intent.putExtra("url", file.uri)
                    intent.putExtra("path", file.path)
                    ActivityManager.instance.currentActivity.startActivity(intent)
                },
                {
                    // 弹出菜单
                    isLongClickMenuFocus.value = true
                }
            ),
        shape = RoundedCornerShape(8.dp)
    ) {
        Column(modifier = Modifier.padding(8.dp)) {
            Text(
                text = file.name,
                color = Color.DarkGray
            )
            Text(text = file.time + "  " + file.size, color = Color.Gray)
        }

        // 菜单
        DropdownMenu(
            expanded = isLongClickMenuFocus.value,
            onDismissRequest = MagnetFileViewCollapse(isLongClickMenuFocus),
            offset = DpOffset((DisplayUtil.pxToDp(ctx, ScreenUtil.getScreenWidth(ctx) / 2) - 40).dp, 0.dp)
        ) {
            // The menu above is shifted right by half the screen width, converted to dp, minus 40.
            // For example, if pxToDp turns 540 px into 196, the offset is 156 dp.
            // MagnetFileViewMenu receives the expansion state so its items can close the menu.
            MagnetFileViewMenu(ctx, file, isLongClickMenuFocus)(this)
        }
    }
}

fun manageFile(context: Context) {
    XPopup.Builder(context)
        .borderRadius(DisplayUtil.dpToPx(context, 24).toFloat())
        .asCenterList(
            null,
            arrayOf("边下边播", "打开文件", "停止下载", "清除缓存")
        ) { position, text ->
            when (text) {
                "边下边播" -> {
                    val intent =
                        Intent(context, VideoPlayerActivity::class.java)
                    intent.putExtra("title", playName)
                    intent.putExtra("url", playUrl)
                    intent.putExtra("path", playFilePath)
                    ActivityManager.instance.currentActivity.startActivity(intent)
                }

                "打开文件" -> {
                    val file = File(playFilePath)
                    if (file.exists()) {
                        ShareUtil.findChooserToDeal(
                            context,
                            "file://${file.absolutePath}",
                            ShareUtil.getIntentType(file.name)
                        )
                    }
                }

                "停止下载" -> {
                    ThunderManager.stopTask()
                    App.instance().stopMagnetForegroundService()
                    ToastMgr.shortBottomCenter(context, "已停止下载")
                }

                "清除缓存" -> {
                    ThunderManager.release()
                    App.instance().stopMagnetForegroundService()

                    ToastMgr.shortBottomCenter(context, "已清除缓存文件")
                }
            }
        }
        .show()
}

// 判断两个文件列表是否不同
fun notEquals(list1: List<FileEntity>, list2: List<FileEntity>): Boolean {
    // A size difference decides the result at once. Once the sizes match, list2[index] is always
    // in range. Items are compared by position on name, size, time and path, but not timestamp.
    // For example, two equal lists in a different order count as different.
    if (list1.size != list2.size) {
        return true
    }

    list1.forEachIndexed { index, item ->
        val item2 = list2[index]
        if (item.name != item2.name ||
            item.size != item2.size ||
            item.time != item2.time ||
            item.path != item2.path
        ) {
            return true
        }
    }

    return false
}

/**
 * A missing source returns without doing anything. In the "publicStore" mode the file is copied,
 * so the source remains, into Downloads/<app_name>, and that copy is skipped if a file with the
 * same name already exists. Otherwise the file is moved into <root>/download with no such check,
 * and a MagnetMovedEvent is posted with the new path.
 */
fun copyMagnetFile(
    context: Context,
    filePath: String,
    copyLoading: MutableState<Boolean>
) {
    val file = File(filePath)
    if (!file.exists()) {
        return
    }

    // 公共存储：复制到系统下载目录
    if (PreferenceMgr.getBoolean(context, "publicStore", false)) {
        val appName = context.resources.getString(R.string.app_name)
        val relateFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), appName)
        if (File(relateFile, file.name).exists()) {
            return
        }

        // copyLoading turns true only once the task starts. Any Throwable is printed and
        // swallowed, and the flag is then reset, so callers learn of failure only through the
        // missing file.
        HeavyTaskUtil.executeNewTask {
            copyLoading.value = true
            try {
                // From Android Q on, copyFileToDownloadDir handles the copy. Older versions write
                // straight to the absolute path under the public Downloads folder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val path = file.absolutePath
                    copyFileToDownloadDir(context, path, appName)
                } else {
                    FileUtil.copyFile(file.absolutePath, relateFile.absolutePath + File.separator + file.name)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            copyLoading.value = false
        }
    } else {
        val copyFilePath = UriUtils.getRootDir(context) + File.separator + "download"
        // The download directory is created on demand inside the task. The event carries the
        // destination path, and it is posted only if moveFileCompat did not throw.
        HeavyTaskUtil.executeNewTask {
            copyLoading.value = true
            try {
                if (!File(copyFilePath).exists()) {
                    File(copyFilePath).mkdirs()
                }

                FileUtil.moveFileCompat(file, File(copyFilePath + File.separator + file.name))
                // 移动文件后通知列表更新
                EventBus.getDefault().post(MagnetMovedEvent(copyFilePath + File.separator + file.name))
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            copyLoading.value = false
        }
    }
}

/**
 * A null Uri is ignored. Wrapping the resolved name in File(...).name keeps only its last segment.
 * When subtitle is true, the name must end in ".torrent"; otherwise a toast appears and the
 * function returns.
 */
fun loadFileForUri(
    context: Context,
    uri: Uri?,
    fileLoading: MutableState<Boolean>,
    subtitle: Boolean,
    successConsume: (name: String, path: String) -> Unit
) {
    // 获取路径信息
    if (uri == null) return
    val fileName = File(UriUtils.getFileName(uri)).name
    if (subtitle) {
        if (!fileName.endsWith(".torrent")) {
            ToastMgr.shortCenter(context, "仅支持torrent文件格式")
            return
        }
    }

    val fileDir = File(UriUtils.getRootDir(App.application) + File.separator + "video")
    // The target must resolve to a location under the video directory. For example, a name of ".."
    // resolves to the parent directory, which does not start with "video/", so the function
    // returns silently. canonicalPath works even when the directory does not exist yet.
    if (!File(fileDir, fileName).canonicalPath.startsWith(fileDir.canonicalPath + File.separator)) {
        return
    }
    // A missing directory is simply created. An existing one is wiped and recreated only when
    // subtitle is false, so a torrent import keeps the files already there.
    if (!fileDir.exists()) {
        fileDir.mkdirs()
    } else if (!subtitle) {
        // 清空视频目录
        FileUtil.deleteDirs(fileDir.absolutePath)
        fileDir.mkdirs()
    }

    // The loading flag is raised before the copy, and both listener callbacks clear it. A success
    // with a null or empty path returns without calling successConsume. Otherwise successConsume
    // receives the trimmed file name and the path reported by the listener.
    fileLoading.value = true
    UriUtils.getFilePathFromURI(
        App.application,
        uri,
        fileDir.absolutePath + File.separator + fileName,
        object : UriUtils.LoadListener {
            override fun success(path: String?) {
                fileLoading.value = false
                if (path.isNullOrEmpty()) {
                    return
                }
                successConsume.invoke(fileName, path)
            }

            override fun failed(msg: String?) {
                fileLoading.value = false
            }
        }
    )
}
