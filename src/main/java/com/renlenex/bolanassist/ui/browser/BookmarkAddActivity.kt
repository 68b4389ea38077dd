/*
 * Shows a form for adding or editing a browser bookmark: the activity reads optional "title" and
 * "url" extras, fills two text fields from them and saves the result through removeBookmark and
 * addBookmark. A non-empty "url" extra switches the screen title to the edit wording and marks the
 * entry being edited. Saving checks that both fields are non-empty, runs the bookmark calls on the
 * IO dispatcher, then returns to the main thread to show a toast and finish the activity.
 */
package com.renlenex.bolanassist.ui.browser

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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.accompanist.insets.ProvideWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.renlenex.bolanassist.ui.theme.AppTheme
import com.renlenex.bolanassist.utils.ToastMgr
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BookmarkAddActivity : ComponentActivity() {
    private var isOnPause = false
    private val context: Context
        get() = this
    private val activity: Activity
        get() = this

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is registered as enabled, so a back press always just finishes the
        // activity, with no unsaved-input prompt.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() { finish() }
        })
        // This url is the original address of the bookmark being edited; it is read once here and
        // compared against the edited address on save.
        val url = intent.getStringExtra("url")
        setContent {
            AppTheme {
                ProvideWindowInsets {
                    val systemUiController = rememberSystemUiController()
                    val systemUIBarsColor = MaterialTheme.colorScheme.surface
                    val systemUINavBarColor = MaterialTheme.colorScheme.surfaceVariant
                    // Keyed on Unit, this runs once when the content first enters composition, so
                    // the bar colors come from the theme colors read on that first pass.
                    LaunchedEffect(Unit) {
                        systemUiController.setStatusBarColor(systemUIBarsColor)
                        systemUiController.setNavigationBarColor(systemUINavBarColor)
                    }
                    // This local context shadows the class-level property and is the one the toast
                    // and bookmark calls receive.
                    val context = LocalContext.current
                    val coroutineScope = rememberCoroutineScope()
                    Scaffold(topBar = {
                        TopAppBar(
                            title = { Text(text = if(url.isNullOrEmpty()) "添加书签" else "编辑书签", color = MaterialTheme.colorScheme.primary) },
                            modifier = Modifier.padding(rememberInsetsPaddingValues(insets = LocalWindowInsets.current.statusBars)),
                            navigationIcon = { IconButton(onClick = { finish() }) { Icon(imageVector = Icons.Default.ArrowBack, null, tint = MaterialTheme.colorScheme.primary) } })
                    }) {
                        Box(Modifier.padding(it).fillMaxHeight()) {
                            Column(Modifier.fillMaxSize().padding(start = 10.dp, end = 10.dp)) {
                                // Both fields start empty and keep their values across
                                // recompositions; prefilling from the intent happens in the effect
                                // below.
                                var input by remember { mutableStateOf("") }
                                var address by remember { mutableStateOf("") }
                                // Because the key is Unit, the prefill runs only once, so later
                                // recompositions never overwrite what the user has typed. An empty
                                // or missing extra leaves the field blank.
                                LaunchedEffect(Unit) {
                                    val title = intent.getStringExtra("title")
                                    val urlExtra = intent.getStringExtra("url")
                                    if (!title.isNullOrEmpty()) input = title
                                    if (!urlExtra.isNullOrEmpty()) address = urlExtra
                                }
                                // Limiting height to 0–200dp lets a long title wrap onto more
                                // lines while stopping the field from growing past 200dp.
                                OutlinedTextField(
                                    value = input, onValueChange = {
                                        input = it
                                    }, Modifier.fillMaxWidth().heightIn(0.dp, 200.dp), label = { Text("标题") },
                                    placeholder = { Text("输入标题", color = MaterialTheme.colorScheme.outline) },
                                    trailingIcon = {
                                        if (input.isNotEmpty()) Icon(Icons.Default.Clear, "清除输入框", modifier = Modifier.size(24.dp).clickable { input = "" }, tint = MaterialTheme.colorScheme.primary)
                                    },
                                    shape = androidx.compose.material.MaterialTheme.shapes.small.copy(CornerSize(15)),
                                    colors = TextFieldDefaults.outlinedTextFieldColors(
                                        focusedBorderColor = MaterialTheme.colorScheme.primary,
                                        containerColor = MaterialTheme.colorScheme.surfaceVariant,
                                        unfocusedBorderColor = MaterialTheme.colorScheme.surfaceVariant
                                    )
                                )
                                Spacer(Modifier.padding(3.dp))
                                // The address field is handled the same way as the title field;
                                // its text is what gets compared with the original url on save.
                                OutlinedTextField(
                                    value = address, onValueChange = {
                                        address = it
                                    }, Modifier.fillMaxWidth().heightIn(0.dp, 200.dp), label = { Text("地址") },
                                    placeholder = { Text("输入网络地址", color = MaterialTheme.colorScheme.outline) },
                                    trailingIcon = {
                                        if (address.isNotEmpty()) Icon(Icons.Default.Clear, "清除输入框", modifier = Modifier.size(24.dp).clickable { address = "" }, tint = MaterialTheme.colorScheme.primary)
                                    },
                                    shape = androidx.compose.material.MaterialTheme.shapes.small.copy(CornerSize(15)),
                                    colors = TextFieldDefaults.outlinedTextFieldColors(
                                        focusedBorderColor = MaterialTheme.colorScheme.primary,
                                        containerColor = MaterialTheme.colorScheme.surfaceVariant,
                                        unfocusedBorderColor = MaterialTheme.colorScheme.surfaceVariant
                                    )
                                )
                                Spacer(Modifier.padding(5.dp))
                                // The row is centred horizontally inside the column, so the single
                                // save button sits in the middle under the fields.
                                Row(Modifier.align(Alignment.CenterHorizontally), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
                                    // Validation only checks that both fields are non-empty;
                                    // whitespace-only text passes.
                                    Button(onClick = {
                                        if(address.isNotEmpty() && input.isNotEmpty()) {
                                            // The old entry is removed only when editing and the
                                            // address changed. For example, editing url "a" to
                                            // address "b" removes "a" then adds "b". When the
                                            // address is unchanged, addBookmark is called with the
                                            // same address and no removal happens. The coroutine
                                            // belongs to the composition's scope.
                                            coroutineScope.launch(Dispatchers.IO) { if (!url.isNullOrEmpty() && url != address) removeBookmark(context, url)
                                                addBookmark(context, input, address)
                                                // The toast and finish are switched to the main
                                                // dispatcher because they touch UI and activity
                                                // state, which the IO block cannot do directly.
                                                // Finishing happens only after both bookmark calls
                                                // have returned.
                                                withContext(Dispatchers.Main) { ToastMgr.shortCenter(context, "已保存"); finish() }
                                            }
                                        }else{
                                            // Empty input leaves the activity open, so the user
                                            // can correct the fields and try again.
                                            ToastMgr.shortCenter(context, "请输入正确的标题和地址")
                                        }
                                    }) { Text(text = "保存") }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        isOnPause = true
    }

    override fun onResume() {
        super.onResume()
        isOnPause = false
    }
}
