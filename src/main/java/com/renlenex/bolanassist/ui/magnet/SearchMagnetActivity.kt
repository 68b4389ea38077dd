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

class SearchMagnetActivity:ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
        setContent {
            AppTheme {
                //绘制边到边
                ProvideWindowInsets {
                    MainContent(this)
                }
            }
        }
    }

    /**
     * Empty input and the cancel button both store defaultSubUrl and call update. Input not
     * starting with "http" is rejected without saving or calling update.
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
                    // The prefix check also admits "https" URLs.
                    ToastMgr.shortBottomCenter(context,"请输入正确的网络地址")
                } else {
                    PreferenceMgr.put(context,"subUrl", input)
                    update(input)
                    ToastMgr.shortBottomCenter(context,"订阅地址已保存")
                }
            },{
                PreferenceMgr.put(context,"subUrl", defaultSubUrl)
                update(defaultSubUrl)
                ToastMgr.shortBottomCenter(context,"已恢复默认地址")
            }, 0)
        // The cancel button is relabelled because its handler restores the default rather than
        // just closing.
        dialog.cancelTextView.text = "恢复默认"
        dialog.show()
    }


    /**
     * True between onPause and onResume.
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

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MainContent(activity: SearchMagnetActivity) {
    val systemUiController = rememberSystemUiController()
    val pColor = MaterialTheme.colorScheme.surface
    val bColor = MaterialTheme.colorScheme.surfaceVariant
    // The colours are captured on first composition. A later theme change does not reapply them.
    LaunchedEffect(Unit) {
        systemUiController.setStatusBarColor(pColor)
        systemUiController.setNavigationBarColor(bColor)
    }

    val context = LocalContext.current

    var rules = remember { mutableStateListOf<SearchRuleDTO>() }

    var localFileTime by remember { mutableLongStateOf(0) }

    var refreshSubLoading by remember { mutableStateOf(false) }
    // Shared by the download, which writes it, and the loader effect, which reads it.
    val subPath = UriUtils.getRootDir(context)+ File.separator + "rules.json"
    val scope = rememberCoroutineScope()
    val defaultSubUrl = "https://subscription.example/rules.json"
    // Reads the saved subscription URL each time it runs, so a URL saved in the dialog takes
    // effect on the next call.
    val loadSubRules = {
        val subUrl = PreferenceMgr.getString(context,"subUrl", defaultSubUrl)
        if (subUrl.isNullOrEmpty()) {
            // This clears only the in-memory list. rules.json is left on disk and is loaded again
            // on the next launch.
            rules.clear()
        } else {
            refreshSubLoading = true
            scope.launch(Dispatchers.IO) {
                try {
                    val subContent = get(subUrl, null, null)
                    // Only a body starting with "[" (a JSON array) overwrites the file. Any other
                    // response keeps the old file and the current rules.
                    if (!subContent.isNullOrEmpty() && subContent.startsWith("[")) {
                        //订阅数据，落地
                        FileUtil.stringToFile(subContent, subPath)
                        // Changing this key is what restarts the loader effect. Without it, the
                        // new file would only be read on the next launch.
                        localFileTime = System.currentTimeMillis()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // Runs on success, non-array content and exceptions alike, so the loading
                    // dialog always closes.
                    refreshSubLoading = false
                }
            }
        }
    }
    // Runs once on first composition with time 0, loading whatever rules.json is already on disk,
    // and again each time a download bumps localFileTime. A missing file, empty content or a parse
    // failure leaves rules empty.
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
        // The list is built in temp first and swapped in only at the end, so a half-parsed file
        // never shows partial rules.
        rules.clear()
        rules.addAll(temp)
    }

    Scaffold(topBar = {
        val insets = LocalWindowInsets.current
        TopAppBar(
            title = {
                Text(text = "搜索"+activity.intent.getStringExtra("key"),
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
                    DropdownMenuItem(text = { Row {
                        Icon(Icons.Outlined.Refresh, "刷新", tint = MaterialTheme.colorScheme.primary)
                        Spacer(modifier = Modifier.width(10.dp))
                        Text(text = "刷新订阅")
                    } }, onClick = {
                        expanded = false
                        loadSubRules()
                    })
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
                if (refreshSubLoading)
                    // Dismissing only hides the dialog. The download keeps running and may still
                    // replace the rules afterwards.
                    LoadingDialog {
                        refreshSubLoading = false
                    }
                if (rules.isNotEmpty()) {
                    // A missing "key" extra becomes an empty query here.
                    TabPager(
                        activity.intent.getStringExtra("key")?:"",
                        rules
                    )
                } else {
                    if (showDialog.value)
                        // Confirming the notice is the only path from the empty state to a
                        // download.
                        SimpleDialog(title = "温馨提示", text = "启用搜索源后软件所有搜索结果都来自对应网站，软件本身不提供任何检索内容，如有争议请联系对应网站所有者", {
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
