/*
 * Shows and edits the Adblock Plus subscription list and keeps a downloaded file for each address
 * in step with it. The addresses are stored as newline-joined text in preferences; the screen
 * loads them once into a state list and writes the whole list back after each add or delete.
 * Adding an address, or pressing update, runs update, which downloads on an IO thread. After the
 * downloads, AdblockHolder.loadAbp rebuilds the shared rules from every file present, and the
 * updates counter makes each row check its file again. AdblockHolder reads the files through
 * listFiles.
 */
package com.renlenex.bolanassist.ui.browser

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renlenex.bolanassist.ui.theme.AppTheme
import com.renlenex.bolanassist.utils.PreferenceMgr
import com.renlenex.bolanassist.utils.ToastMgr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * Adblock Plus subscription management: the filter-list addresses (pref file "abp", key "urls"),
 * each downloaded to files/abp/ and read by AdblockHolder; add, update all, delete.
 */
class AdSettingsActivity : ComponentActivity() {
    /** Counts the ended updates, so the rows read their files again. */
    private val updates = mutableIntStateOf(0)

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme {
                // The state list is filled from preferences only on first composition; after that
                // it is the source of truth, and saveUrls persists it after each change.
                val urls = remember { mutableStateListOf<String>().apply { addAll(getUrls(this@AdSettingsActivity)) } }
                val input = remember { mutableStateOf("") }
                // A Main scope means update resumes on the main thread after its withContext
                // block, where touching Compose state and showing a toast are allowed.
                val scope = remember { CoroutineScope(Dispatchers.Main) }
                Scaffold(topBar = {
                    TopAppBar(
                        title = { Text("Adblock Plus 订阅管理", color = MaterialTheme.colorScheme.primary) },
                        navigationIcon = { IconButton(onClick = { finish() }) { Icon(Icons.Default.ArrowBack, "返回") } },
                        actions = { TextButton(onClick = { scope.launch { update(urls.toList()) } }) { Text("全部更新") } }
                    )
                }) { padding ->
                    Column(Modifier.padding(padding).padding(10.dp)) {
                        Row {
                            OutlinedTextField(input.value, { input.value = it }, Modifier.weight(1f), label = { Text("订阅地址") })
                            Button(onClick = {
                                val url = input.value.trim()
                                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                    ToastMgr.shortBottomCenter(this@AdSettingsActivity, "地址格式有误")
                                } else if (!urls.contains(url)) {
                                    urls.add(url)
                                    saveUrls(this@AdSettingsActivity, urls)
                                    input.value = ""
                                    // Only the new address is downloaded here, but update still
                                    // reloads the rules from all downloaded files.
                                    scope.launch { update(listOf(url)) }
                                }
                            }, Modifier.padding(start = 6.dp)) { Text("添加") }
                        }
                        LazyColumn {
                            // Reading urls here subscribes the list to the state list, so an add
                            // or delete recomposes it; toList hands items a snapshot.
                            items(urls.toList()) { url ->
                                Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                                    Column(Modifier.weight(1f)) {
                                        Text(url, fontSize = 14.sp, maxLines = 2)
                                        // Keyed on the updates counter as well as url, so the file
                                        // is checked again after every finished update, not only
                                        // when the row first appears.
                                        val downloaded = remember(url, updates.intValue) { listFile(this@AdSettingsActivity, url).exists() }
                                        Text(if (downloaded) "已下载" else "未下载", fontSize = 12.sp, color = MaterialTheme.colorScheme.outline)
                                    }
                                    // Deleting removes the address, its file and then reloads the
                                    // rules, so that list's rules stop applying at once.
                                    TextButton(onClick = {
                                        urls.remove(url)
                                        saveUrls(this@AdSettingsActivity, urls)
                                        listFile(this@AdSettingsActivity, url).delete()
                                        AdblockHolder.loadAbp(this@AdSettingsActivity)
                                    }) { Text("删除") }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Downloads the addresses one after another; a failing address does not stop the rest, and
     * only the last failure's message is kept. The rules are reloaded once at the end, even when
     * some downloads failed.
     */
    private suspend fun update(list: List<String>) {
        val error = withContext(Dispatchers.IO) {
            var msg: String? = null
            for (url in list) {
                try {
                    download(this@AdSettingsActivity, url)
                } catch (e: Exception) {
                    msg = e.message ?: e.toString()
                }
            }
            AdblockHolder.loadAbp(this@AdSettingsActivity)
            msg
        }
        // Runs back on the main thread; the increment is what makes the rows recompute their
        // downloaded state.
        updates.intValue++
        ToastMgr.shortBottomCenter(this, if (error == null) "订阅已更新" else "更新失败：$error")
    }

    companion object {
        private fun dir(context: Context) = File(context.filesDir, "abp")

        /**
         * Blank lines are dropped, so a missing or empty preference gives an empty list.
         */
        @JvmStatic
        fun getUrls(context: Context): List<String> =
            PreferenceMgr.getString(context, "abp", "urls", "").orEmpty().lines().filter { it.isNotBlank() }

        @JvmStatic
        fun saveUrls(context: Context, urls: List<String>) = PreferenceMgr.put(context, "abp", "urls", urls.joinToString("\n"))

        /**
         * The file name is the hex of String.hashCode; for example, a hash of 255 gives "ff.txt"
         * and a hash of -1 gives "ffffffff.txt".
         */
        @JvmStatic
        fun listFile(context: Context, url: String) = File(dir(context), Integer.toHexString(url.hashCode()) + ".txt")

        /** The downloaded lists of the subscribed addresses. */
        @JvmStatic
        fun listFiles(context: Context): List<File> = getUrls(context).map { listFile(context, it) }.filter { it.exists() }

        /**
         * Blocking network call, so it must run off the main thread, as update does. A non-2xx
         * reply throws with its code before anything is written, so the earlier file for that
         * address stays.
         */
        @JvmStatic
        fun download(context: Context, url: String) {
            val text = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
                if (!it.isSuccessful) throw IllegalStateException("HTTP " + it.code)
                // A reply without a body is written as an empty list.
                it.body?.string().orEmpty()
            }
            dir(context).mkdirs()
            listFile(context, url).writeText(text)
        }
    }
}
