/*
 * Runs the key from the launching intent's "key" extra against every search rule in a subscribed
 * JSON list, with one pager tab per rule. MainContent downloads the subscription on request,
 * writes it to rules.json under the app root directory and updates a timestamp. That timestamp
 * restarts an effect that re-reads the file into the rules list, so the file on disk, not the
 * download itself, is what feeds the UI. TabPager builds tabs and pages from that list, each Page
 * runs searchAsync for its rule, and each SearchItemView shows one result with a tap menu and a
 * long-press detail lookup. The subscription URL is kept in preferences under "subUrl" and changed
 * through customSubUrl, whose callback starts a fresh download.
 */
package com.renlenex.bolanassist.ui.magnet

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.Copyright
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Source
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alibaba.fastjson.JSON
import com.google.accompanist.insets.ProvideWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.renlenex.bolanassist.service.model.SearchRuleDTO
import com.renlenex.bolanassist.service.parser.get
import com.renlenex.bolanassist.ui.main.LoadingDialog
import com.renlenex.bolanassist.ui.main.SimpleDialog
import com.renlenex.bolanassist.ui.theme.AppTheme
import com.renlenex.bolanassist.utils.DisplayUtil
import com.renlenex.bolanassist.utils.FileUtil
import com.renlenex.bolanassist.utils.PreferenceMgr
import com.renlenex.bolanassist.utils.ToastMgr
import com.renlenex.bolanassist.utils.UriUtils
import com.lxj.xpopup.XPopup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.Tab
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.runtime.key
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.DpOffset
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerScope
import com.google.accompanist.pager.rememberPagerState
import com.renlenex.bolanassist.R
import com.renlenex.bolanassist.service.model.DetailResultDTO
import com.renlenex.bolanassist.service.model.SearchResultDTO
import com.renlenex.bolanassist.service.parser.getDetailAsync
import com.renlenex.bolanassist.service.parser.searchAsync
import com.renlenex.bolanassist.ui.animation.EnterAnimation
import com.renlenex.bolanassist.ui.main.PagerTabIndicator
import com.renlenex.bolanassist.ui.view.longClick
import com.renlenex.bolanassist.utils.ScreenUtil
import kotlin.math.min
import android.content.Intent
import androidx.compose.runtime.MutableState
import com.renlenex.bolanassist.ui.player.VideoPlayerActivity

/**
 * Hosts the compose content and the subscription-URL dialog; it holds no search data itself,
 * because all screen state lives in values remembered inside MainContent.
 */
class SearchMagnetActivity:ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is enabled from the start, so Back always finishes the activity directly.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
        setContent {
            AppTheme {
                //绘制边到边
                ProvideWindowInsets {
                    // The activity is passed in so the composables can read the intent's "key"
                    // extra, call finish and reach customSubUrl.
                    MainContent(this)
                }
            }
        }
    }

    /**
     * Prompts for a subscription URL, prefilled with the stored "subUrl" or defaultSubUrl. Empty
     * input stores and applies the default. Input not starting with "http" only shows a toast, and
     * nothing is saved or applied. Any other input is stored and passed to update. Because update
     * runs only after a value has been saved, callers can reload rules from preferences inside it.
     */
    fun customSubUrl(context:Context, defaultSubUrl:String, update:(String)->Unit) {
        val dialog = XPopup.Builder(context)
            .borderRadius(DisplayUtil.dpToPx(context, 24).toFloat())
            .asInputConfirm("自定义订阅地址", null, PreferenceMgr.getString(context,"subUrl", defaultSubUrl),"请输入订阅地址", {input->
                if (input.isEmpty()) {
                    PreferenceMgr.put(context,"subUrl", defaultSubUrl)
                    update(defaultSubUrl)
                    ToastMgr.shortBottomCenter(context,"已恢复默认地址")
                } else if (!input.startsWith("http")) {
                    ToastMgr.shortBottomCenter(context,"请输入正确的网络地址")
                } else {
                    PreferenceMgr.put(context,"subUrl", input)
                    update(input)
                    ToastMgr.shortBottomCenter(context,"订阅地址已保存")
                }
            },{
                // The cancel button acts as a reset: it stores defaultSubUrl and calls update
                // exactly as empty input does, which is why its label is replaced below.
                PreferenceMgr.put(context,"subUrl", defaultSubUrl)
                update(defaultSubUrl)
                ToastMgr.shortBottomCenter(context,"已恢复默认地址")
            }, 0)
        // The label is changed after the dialog is built and before show, so the button appears
        // with its reset meaning.
        dialog.cancelTextView.text = "恢复默认"
        dialog.show()
    }


    /**
     * Set to true by onPause and back to false by onResume, so it reflects whether the activity is
     * currently paused.
     */
    private var isOnPause = false
    override fun onPause() {
        super.onPause()
        isOnPause = true
    }

    override fun onResume() {
        super.onResume()
        isOnPause = false
    }

    private val context: Context
        get() = this

    private val activity: Activity
        get() = this
}

/**
 * Builds the whole screen: a top bar with the refresh, custom-URL and notice menu, and below it
 * either the rule pager or an empty-state prompt. Rules come only from the local rules.json file;
 * the network path only rewrites that file and then signals a re-read.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MainContent(activity: SearchMagnetActivity) {
    val systemUiController = rememberSystemUiController()
    val pColor = MaterialTheme.colorScheme.surface
    val bColor = MaterialTheme.colorScheme.surfaceVariant
    // Keyed on Unit, so the bar colors are applied once on first composition, using the theme
    // colors read at that moment.
    LaunchedEffect(Unit) {
        systemUiController.setStatusBarColor(pColor)
        systemUiController.setNavigationBarColor(bColor)
    }

    val context = LocalContext.current

    // A snapshot list, so clearing and refilling it recomposes between the pager and the empty
    // state.
    var rules = remember { mutableStateListOf<SearchRuleDTO>() }

    // Works as a reload signal: any new value restarts the LaunchedEffect that reads rules.json.
    // The initial 0 still runs that effect once, so a file saved earlier is shown on launch
    // without any network access.
    var localFileTime by remember { mutableLongStateOf(0) }

    var refreshSubLoading by remember { mutableStateOf(false) }
    // Both the download and the read use this path, so the file written by loadSubRules is the one
    // parsed by the effect.
    val subPath = UriUtils.getRootDir(context)+ File.separator + "rules.json"
    val scope = rememberCoroutineScope()
    val defaultSubUrl = "https://subscription.example/rules.json"
    // Downloads the subscription on the IO dispatcher in the composition's scope. A null or empty
    // stored URL clears the list instead. The body is saved only when it is non-empty and starts
    // with "[", so any other response leaves the old file and list untouched. Exceptions are
    // printed and swallowed, and the finally block always drops the loading flag, so the loading
    // dialog closes on failure too.
    val loadSubRules = {
        val subUrl = PreferenceMgr.getString(context,"subUrl", defaultSubUrl)
        if (subUrl.isNullOrEmpty()) {
            rules.clear()
        } else {
            refreshSubLoading = true
            scope.launch(Dispatchers.IO) {
                try {
                    val subContent = get(subUrl, null, null)
                    if (!subContent.isNullOrEmpty() && subContent.startsWith("[")) {
                        //订阅数据，落地
                        FileUtil.stringToFile(subContent, subPath)
                        // The timestamp is updated only after the write completes, so the effect
                        // keyed on it reads the new content; a fresh millisecond value differs
                        // from the old one, and that difference restarts the effect.
                        localFileTime = System.currentTimeMillis()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    refreshSubLoading = false
                }
            }
        }
    }
    // Parses into a temporary list first, then replaces the shared list with one clear and addAll.
    // A missing file, an empty file or a parse error therefore leaves an empty list rather than a
    // partly filled one.
    LaunchedEffect(localFileTime) {
        val temp = arrayListOf<SearchRuleDTO>()
        try {
            if (File(subPath).exists()){
                val subContent = FileUtil.fileToString(subPath)
                if (!subContent.isNullOrEmpty()) {
                    temp.addAll(JSON.parseArray(subContent, SearchRuleDTO::class.java))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        rules.clear()
        rules.addAll(temp)
    }

    // The title appends the intent's key, or nothing when that extra is absent.
    Scaffold(topBar = {
        val insets = LocalWindowInsets.current
        TopAppBar(
            title = {
                Text(text = "搜索"+(activity.intent.getStringExtra("key")?:""),
                    color = MaterialTheme.colorScheme.primary)
            }, modifier = Modifier
                .padding(rememberInsetsPaddingValues(insets.statusBars)),
            navigationIcon = {
                IconButton(onClick = {
                    activity.finish()
                }) {
                    Icon(
                        imageVector = Icons.Filled.ArrowBack,
                        contentDescription = "返回" ,
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
            },
            actions = {
                var expanded by remember { mutableStateOf(false) }
                IconButton(onClick = { expanded = true }) {
                    Icon(Icons.Default.MoreVert, "更多选项", tint = MaterialTheme.colorScheme.primary)
                }
                DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                    // Re-downloads from whatever URL is currently stored under "subUrl".
                    DropdownMenuItem(text = { Row {
                        Icon(Icons.Outlined.Refresh, "刷新", tint = MaterialTheme.colorScheme.primary)
                        Spacer(modifier = Modifier.width(10.dp))
                        Text(text = "刷新订阅")
                    } }, onClick = {
                        expanded = false
                        loadSubRules()
                    })
                    // Opens customSubUrl. Its update callback ignores the URL argument and calls
                    // loadSubRules, which reads the URL back from preferences, where customSubUrl
                    // has just stored it.
                    DropdownMenuItem(text = { Row {
                        Icon(Icons.Outlined.Source, "订阅", tint = MaterialTheme.colorScheme.primary)
                        Spacer(modifier = Modifier.width(10.dp))
                        Text(text = "自定义订阅地址（限支持的JSON格式）")
                    } }, onClick = {
                        expanded = false
                        activity.customSubUrl(context, defaultSubUrl) {
                            loadSubRules()
                        }
                    })
                    // Only shows a toast and changes no state.
                    DropdownMenuItem(text = { Row {
                        Icon(Icons.Outlined.Copyright, "声明", tint = MaterialTheme.colorScheme.primary)
                        Spacer(modifier = Modifier.width(10.dp))
                        Text(text = "软件本身不提供任何资源")
                    } }, onClick = {
                        expanded = false
                        ToastMgr.shortBottomCenter(context,"所有内容均来自对应网站，软件本身不提供任何资源")
                    })
                }
            }
        )
    }) {
        Box(modifier = Modifier
            .padding(it)
            .fillMaxHeight()) {
            Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
                val showDialog = remember { mutableStateOf(false) }
                // Dismissing this dialog only hides it; the download coroutine keeps running and
                // still writes the file if it succeeds.
                if (refreshSubLoading)
                    LoadingDialog {
                        refreshSubLoading = false
                    }
                // TabPager is entered only with a non-empty list; its index clamp depends on that.
                if (rules.isNotEmpty()) {
                    TabPager(
                        activity.intent.getStringExtra("key")?:"",
                        rules
                    )
                } else {
                    // Tapping the prompt below sets showDialog, and the lambda passed to
                    // SimpleDialog starts the first download through loadSubRules.
                    if (showDialog.value)
                        SimpleDialog(title = "温馨提示", content = "启用搜索源后软件所有搜索结果都来自对应网站，软件本身不提供任何检索内容，如有争议请联系对应网站所有者", {
                            loadSubRules()
                        }, showDialog)
                    Spacer(modifier= Modifier.height(50.dp))
                    Text(
                        text = "当前没有搜索源，点击订阅搜索源",
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .clickable {
                                showDialog.value = true
                            }, color = MaterialTheme.colorScheme.primary, fontSize = 16.sp,
                        style = TextStyle(textDecoration = TextDecoration.Underline))
                }
            }
        }

    }
}

/**
 * Shows one tab and one page per rule, in list order. The starting page comes from the "msidx"
 * preference, clamped to the last index: with 3 rules and a stored 5, min(5, 2) gives page 2.
 * Every page change is written back, so the screen reopens on the last source viewed.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun ColumnScope.TabPager(key: String, rules: List<SearchRuleDTO>) {
    val context = LocalContext.current
    val pagerIndex = min(PreferenceMgr.getInt(context, "msidx", 0), rules.size - 1)
    val state = rememberPagerState(pagerIndex)
    // Reading currentPage here makes this composable recompose on page changes, which both moves
    // the tab indicator and restarts the effect that saves the index.
    val tabIndex = state.currentPage
    // Remember the last selected tab
    LaunchedEffect(tabIndex) {
        PreferenceMgr.put(context, "msidx", tabIndex)
    }

    val scope = rememberCoroutineScope()

    val titles = rules.map { m -> m.name }
    ScrollableTabRow(
        // Our selected tab is our current page
        selectedTabIndex = tabIndex,
        edgePadding = 10.dp,
        // Override the indicator
        indicator = { tabPositions ->
            PagerTabIndicator(tabPositions, state)
        }
    ) {
        // Add tabs for all of our pages
        titles.forEachIndexed { index, title ->
            Tab(
                text = { Text(title ?: "") },
                selected = tabIndex == index,
                onClick = { scope.launch { state.animateScrollToPage(index) } }
            )
        }
    }

    // Page keys are the rule names, with null mapped to an empty string, so a page's remembered
    // search state follows its rule name.
    HorizontalPager(
        count = titles.size,
        state = state,
        key = { titles[it] ?: "" }
    ) { page ->
        // Our page content
        Page(key, rules[page])
    }
}

/**
 * Runs one search per page composition and lists its results with an enter animation. results and
 * loading are remembered per page and handed to SearchResultsLoadedCallback, which searchAsync is
 * given to report into. The loading text and image stay visible for as long as loading is true.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun PagerScope.Page(key: String, ruleDTO: SearchRuleDTO) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(10.dp)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        val results = remember { mutableStateListOf<SearchResultDTO?>() }
        val loading = remember { mutableStateOf(false) }
        val scope = rememberCoroutineScope()
        // Keyed on Unit, so the search starts once when the page enters composition rather than on
        // every recomposition; a page that leaves and re-enters composition searches again.
        LaunchedEffect(Unit) {
            loading.value = true
            searchAsync(scope, ruleDTO, key, SearchResultsLoadedCallback(loading, results))
        }

        // Null entries are dropped before display, so index is the position within the filtered
        // list.
        results.filterNotNull().forEachIndexed { index, it ->
            key(ruleDTO.name + it.title + it.url + index, it.title, it.url) {
                EnterAnimation {
                    SearchItemView(key, ruleDTO, it)
                }
            }
        }

        if (loading.value) {
            Text("加载中，请稍候")
            Image(
                bitmap = ImageBitmap.imageResource(R.drawable.file_empty),
                modifier = Modifier.align(Alignment.CenterHorizontally),
                contentDescription = null
            )
        }
    }
}

/**
 * Draws the card for one result. A tap opens the action menu through openMenu. A long press shows
 * a loading dialog and asks getDetailAsync for the result's detail entries through
 * SearchItemDetailsCallback. That callback is given the loading flag, the details list, the
 * detailsExpanded flag and playVideo, so it can fill and open the detail menu.
 */
@Composable
fun SearchItemView(
    key: String,
    ruleDTO: SearchRuleDTO,
    dto: SearchResultDTO
) {
    val context = LocalContext.current
    val expanded = remember { mutableStateOf(false) }
    val detailsExpanded = remember { mutableStateOf(false) }
    val details = remember { mutableStateListOf<DetailResultDTO>() }
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(false) }
    // Dismissing the dialog only clears the flag; the detail request already started is not
    // cancelled.
    if (loading.value) {
        LoadingDialog {
            setSearchItemLoading(loading, false)
        }
    }
    // Shared by the detail callback and the detail menu, so both open VideoPlayerActivity the same
    // way, with "title" and "url" extras; null values pass through as null extras.
    val playVideo: (String?, String?) -> Unit = { url, title ->
        val intent = Intent(context, VideoPlayerActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("url", url)
        context.startActivity(intent)
    }
    //根据标题关键字flag
    Card(
        modifier = Modifier
            .padding(top = 5.dp, bottom = 5.dp)
            .fillMaxWidth()
            .longClick(onLongClick = {
                setSearchItemLoading(loading, true)
                getDetailAsync(scope, ruleDTO, dto.url,
                    SearchItemDetailsCallback(context, loading, playVideo, dto, details, detailsExpanded))
            }, onClick = {
                setSearchItemExpanded(expanded, true)
            }),
        shape = RoundedCornerShape(8.dp)
    ) {
        Column(
            modifier = Modifier.padding(8.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            // Falls back to the URL, then to an empty string, when the title is missing.
            val title = dto.title ?: dto.url ?: ""
            // An empty key is excluded because indexOf with an empty string matches at the current
            // index, and the loop below would never advance.
            if (key.isNotEmpty()) {
                // Highlight every occurrence of the search key in red
                val annotatedTitle = buildAnnotatedString {
                    // Walks the title from index: it copies the plain text up to each match,
                    // appends the key in red, then jumps past the match. Example with key "ab" and
                    // title "xabyab": from 0 the match is at 1, so "x" is appended, then red "ab",
                    // and index becomes 3. The next match is at 4, so "y" is appended, then red
                    // "ab", and index 6 ends the loop. Matching is case-sensitive and matches do
                    // not overlap.
                    var index = 0
                    while (index < title.length) {
                        val ki = title.indexOf(key, index)
                        if (ki == -1) {
                            append(title.substring(index))
                            break
                        } else {
                            append(title.substring(index, ki))
                            withStyle(style = SpanStyle(color = Color.Red)) {
                                append(key)
                            }
                            index = ki + key.length
                        }
                    }
                }
                Text(annotatedTitle, color = Color.DarkGray)
            } else {
                Text(title, color = Color.DarkGray)
            }

            Spacer(Modifier.height(8.dp))
            // Shows time and size when a time exists, leaving a trailing space if size is missing.
            // Otherwise it shows the size, then the URL, then an empty string.
            val info =
                if (dto.time.isNullOrEmpty()) dto.size ?: dto.url ?: ""
                else (dto.time ?: "") + " " + (dto.size ?: "")
            Text(
                info,
                color = Color.Gray,
                fontSize = 12.sp,
                maxLines = 1
            )
            // The detail menu is composed only after the callback has filled details; from then on
            // detailsExpanded controls whether it is visible.
            if (details.isNotEmpty()) {
                // Shifts the menu right by half the screen width, as converted by
                // DisplayUtil.pxToDp, minus 40; if that conversion gives 360, the x offset is
                // 320dp.
                DropdownMenu(
                    expanded = detailsExpanded.value,
                    onDismissRequest = HideDetailsAction(detailsExpanded),
                    offset = DpOffset(
                        (DisplayUtil.pxToDp(
                            context,
                            ScreenUtil.getScreenWidth(context) / 2
                        ) - 40).dp,
                        0.dp
                    )
                ) {
                    // DetailMenuContent returns a ColumnScope function, which is invoked here with
                    // this menu's scope so it emits its items inside the menu.
                    DetailMenuContent(details, playVideo, dto, context)(this)
                }
            }
            DropdownMenu(
                expanded = expanded.value,
                onDismissRequest = HideMenuAction(expanded),
                offset = DpOffset(
                    (DisplayUtil.pxToDp(
                        context,
                        ScreenUtil.getScreenWidth(context) / 2
                    ) - 40).dp,
                    0.dp
                )
            ) {
                // openMenu's items close this menu through its expanded state.
                openMenu(context, dto, expanded)
            }
        }
    }
}

/**
 * The action menu items of one search result (ActionMenuContent).
 */
@Composable
fun ColumnScope.openMenu(context: Context, dto: SearchResultDTO, expanded: MutableState<Boolean>) {
    // The returned content is invoked with this, the DropdownMenu's column scope, so its items are
    // laid out inside the menu; it receives the expanded state so the items can close the menu.
    ActionMenuContent(context, expanded, dto)(this)
}

/**
 * Writing the MutableState from a click handler recomposes its readers, here the DropdownMenu that
 * opens on tap.
 */
fun setSearchItemExpanded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Writes the flag that shows or hides the detail DropdownMenu.
 */
fun setSearchItemDetailsExpanded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Writes the flag that SearchItemView reads to show or hide its LoadingDialog.
 */
fun setSearchItemLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
