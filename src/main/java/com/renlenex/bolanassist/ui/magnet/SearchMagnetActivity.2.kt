package com.renlenex.bolanassist.ui.magnet

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerScope
import com.google.accompanist.pager.rememberPagerState
import com.renlenex.bolanassist.R
import com.renlenex.bolanassist.service.model.DetailResultDTO
import com.renlenex.bolanassist.service.model.SearchResultDTO
import com.renlenex.bolanassist.service.model.SearchRuleDTO
import com.renlenex.bolanassist.service.parser.getDetailAsync
import com.renlenex.bolanassist.service.parser.searchAsync
import com.renlenex.bolanassist.ui.animation.EnterAnimation
import com.renlenex.bolanassist.ui.main.LoadingDialog
import com.renlenex.bolanassist.ui.main.PagerTabIndicator
import com.renlenex.bolanassist.ui.view.longClick
import com.renlenex.bolanassist.utils.DisplayUtil
import com.renlenex.bolanassist.utils.PreferenceMgr
import com.renlenex.bolanassist.utils.ScreenUtil
import kotlinx.coroutines.launch
import kotlin.math.min

@Composable
fun ColumnScope.TabPager(key: String, rules: List<SearchRuleDTO>) {
    val context = LocalContext.current
    // Clamps the saved index to the last rule so that an index saved with a longer rule list still
    // opens a real page. For example, a saved 7 with 5 rules opens page 4.
    val pagerIndex = min(PreferenceMgr.getInt(context, "msidx", 0), rules.size - 1)
    val state = rememberPagerState(pagerIndex)
    // Tab selection follows the pager page, so swiping and tapping share one source of truth.
    val tabIndex = state.currentPage
    // Remember the last selected tab
    LaunchedEffect(tabIndex) {
        PreferenceMgr.put(context, "msidx", tabIndex)
    }

    // animateScrollToPage suspends, so tab clicks launch it in this composition-bound scope.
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
                text = { Text(title) },
                selected = tabIndex == index,
                onClick = { scope.launch { state.animateScrollToPage(index) } }
            )
        }
    }

    // Pages are keyed by rule name, so each page's remembered results stay with its rule.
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
 * Each page runs its own search for the key and keeps the results in remembered state.
 */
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
        val results = remember { mutableStateListOf<SearchResultDTO>() }
        var loading by remember { mutableStateOf(false) }
        val scope = rememberCoroutineScope()
        // Keyed on Unit, so the search starts when the page enters composition and not on every
        // recomposition.
        LaunchedEffect(Unit) {
            loading = true
            searchAsync(scope, ruleDTO, key) {
                // An empty result hides the spinner and leaves the page without items.
                loading = false
                results.addAll(it)
            }
        }

        results.forEachIndexed { index, it ->
            key(ruleDTO.name + it.title + it.url + index, it.title, it.url) {
                EnterAnimation {
                    SearchItemView(key, ruleDTO, it)
                }
            }
        }

        if (loading) {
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
 * A tap opens the item menu, and a long press fetches details into a second menu.
 */
@Composable
fun SearchItemView(
    key: String,
    ruleDTO: SearchRuleDTO,
    dto: SearchResultDTO
) {
    val context = LocalContext.current
    var expanded by remember { mutableStateOf(false) }
    var detailsExpanded by remember { mutableStateOf(false) }
    val details = remember { mutableStateListOf<DetailResultDTO>() }
    val scope = rememberCoroutineScope()
    var loading by remember { mutableStateOf(false) }
    // Dismissing the dialog only hides it. The detail request keeps running and still opens the
    // menu when it returns.
    if (loading) {
        LoadingDialog {
            loading = false
        }
    }
    val playVideo: (String, String) -> Unit = { _, _ -> }
    //根据标题关键字flag
    Card(
        modifier = Modifier
            .padding(top = 5.dp, bottom = 5.dp)
            .fillMaxWidth()
            .longClick(onLongClick = {
                loading = true
                getDetailAsync(scope, ruleDTO, dto.url) { list ->
                    loading = false
                    // Each long press appends to the details of earlier presses.
                    details.addAll(list)
                    detailsExpanded = true
                }
            }, onClick = {
                expanded = true
            }),
        shape = RoundedCornerShape(8.dp)
    ) {
        Column(
            modifier = Modifier.padding(8.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            // The title falls back to the url, then to an empty string.
            val title = dto.title ?: dto.url ?: ""
            // The highlight is skipped for an empty key because indexOf of an empty string matches
            // at the current index, so index would never advance and the loop would not end.
            if (key.isNotEmpty()) {
                // Highlight every occurrence of the search key in red
                val annotatedTitle = buildAnnotatedString {
                    // Walks the title match by match and is case-sensitive. For the title "abcab"
                    // and the key "ab", it emits red "ab", plain "c", red "ab", and then index
                    // reaches 5 and the loop stops.
                    var index = 0
                    while (index < title.length) {
                        val ki = title.indexOf(key, index)
                        if (ki == -1) {
                            append(title.substring(index))
                            break
                        } else {
                            append(title.substring(index, ki))
                            withStyle(style = SpanStyle(color = Color.Red)) {
                                // The key itself is appended rather than a slice of the title,
                                // which gives the same text because the match is exact.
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
            // With a time the line shows "time size". Without one it shows the size, then the url.
            val info =
                if (dto.time.isNullOrEmpty()) dto.size ?: dto.url ?: ""
                else (dto.time ?: "") + " " + (dto.size ?: "")
            Text(
                info,
                color = Color.Gray,
                fontSize = 12.sp,
                maxLines = 1
            )
            if (details.isNotEmpty()) {
                // The details menu is only composed once details have arrived.
                DropdownMenu(
                    expanded = detailsExpanded,
                    onDismissRequest = { detailsExpanded = false },
                    offset = DpOffset(
                        (DisplayUtil.pxToDp(
                            context,
                            ScreenUtil.getScreenWidth(context) / 2
                        ) - 40).dp,
                        0.dp
                    )
                ) {
                    details.forEach { detail ->
                        DropdownMenuItem(
                            text = { Text(detail.title ?: "") },
                            onClick = { playVideo(detail.url ?: "", dto.title ?: "") }
                        )
                    }
                }
            }
            // The offset is half the screen width converted to dp, less 40.
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false },
                offset = DpOffset(
                    (DisplayUtil.pxToDp(
                        context,
                        ScreenUtil.getScreenWidth(context) / 2
                    ) - 40).dp,
                    0.dp
                )
            ) {
                // openMenu receives a callback that closes this menu.
                openMenu(context, dto) { expanded = false }
            }
        }
    }
}
