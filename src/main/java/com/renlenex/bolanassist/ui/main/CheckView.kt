/*
 * Provides a Compose screen that checks pasted live-stream content: the user enters text, picks a
 * concurrency level and a per-item timeout, and starts a check. The input is handed to
 * LiveModel.parseContent, and a non-empty channel list goes on to LiveModel.checkChannels. That
 * call reports progress into an overlay and, when it finishes, writes its result back into the
 * same text field. The thread and timeout choices are read from PreferenceMgr when first composed
 * and written back on every menu pick. A copy button and a clear-input dialog are driven by
 * boolean state flags held in the composable.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import com.renlenex.bolanassist.R
import com.renlenex.bolanassist.service.LiveModel
import com.renlenex.bolanassist.utils.ClipboardUtil
import com.renlenex.bolanassist.utils.PreferenceMgr
import com.renlenex.bolanassist.utils.ToastMgr

import kotlinx.coroutines.launch

/**
 * Stateless from the caller's side: every piece of state is created with remember inside the
 * Column, so it lasts only as long as this composable stays in the composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CheckView() {

    // Bottom arrangement plus the weighted Box below means the controls sit at the bottom and the
    // text area takes whatever height is left.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(10.dp, 0.dp, 10.dp, 0.dp),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.Start
    ) {
        // Holds both the user's input and, after a completed check, the result text, because the
        // completion callback overwrites it.
        val text = remember {
            mutableStateOf("")
        }

        // True from the moment a check starts until its completion callback runs; it disables the
        // text field, the check button and the copy button and shows the overlay.
        val loading = remember {
            mutableStateOf(false)
        }

        // Shown in the overlay as "(size)" from the progress callback, and cleared when a run ends.
        val progress = remember {
            mutableStateOf("")
        }

        // 复制按钮是否可见
        val copyShow = remember {
            mutableStateOf(false)
        }

        // 确认弹窗是否可见
        val dialogShow = remember {
            mutableStateOf(false)
        }

        // The same context is passed to preferences, toasts, the clipboard helper and
        // LiveModel.checkChannels.
        val context = LocalContext.current

        // Seeded once from the "threads" preference with a default of 32; later changes come only
        // from the dropdown, which also persists the value.
        val threads = remember {
            mutableStateOf(PreferenceMgr.getInt(context, "threads", 32))
        }

        // Seeded once from the "timeout" preference with a default of 10; the menu labels show
        // this as seconds.
        val timeout = remember {
            mutableStateOf(PreferenceMgr.getInt(context, "timeout", 10))
        }

        // Scope tied to this composable, used only by the dialog's confirm action.
        val coroutineScope = rememberCoroutineScope()

        // weight(1f, true) fills all vertical space not used by the spacers and button rows, so
        // the text field grows with the screen.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f, true),
            contentAlignment = Alignment.TopStart
        ) {

            // Editable whenever no check is running; the placeholder lists the accepted input
            // forms: share/subscription links, one subscription per line, or "channel name,stream
            // URL" lines.
            OutlinedTextField(
                value = text.value,
                onValueChange = {
                    text.value = it
                },
                modifier = Modifier.fillMaxSize(),
                enabled = !loading.value,
                readOnly = false,
                shape = MaterialTheme.shapes.small.copy(CornerSize(5.dp)),
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    focusedBorderColor = MaterialTheme.colorScheme.primary
                ),
                placeholder = {

                    Text(
                        text = "支持分享/订阅链接（不支持添加备注）\n" +
                                "支持订阅输入框内容（每行一个订阅）\n" +
                                "支持直播源输入框内容（格式：频道名,直播源地址 每行一个）",
                        color = MaterialTheme.colorScheme.secondary
                    )
                }
            )

            // Drawn after the text field inside the same Box, so it covers the field while a check
            // runs.
            if (loading.value) {

                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(color = Color(0x80ffffff)),
                    contentAlignment = Alignment.Center
                ) {

                    // Shows a fixed message followed by the progress string, for example "(12)"
                    // after the progress callback reports 12, or nothing before the first report.
                    Text(
                        text = "校验中，请稍候 " + progress.value,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }

        // Padding on a Spacer applies on all sides, so each of these spacers adds 20dp of height
        // between rows.
        Spacer(modifier = Modifier.padding(10.dp))

        // Centred horizontally by the parent Column's align, independent of the Column's Start
        // alignment.
        Row(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {

            Text(
                text = "并发线程："
            )

            Box {

                // Local to this Box, so the threads menu opens and closes independently of the
                // timeout menu.
                val threadsExpanded = remember { mutableStateOf(false) }

                Text(
                    text = threads.value.toString() + "线程",
                    modifier = Modifier
                        .clickable {
                            threadsExpanded.value = true
                        },
                    color = MaterialTheme.colorScheme.primary,
                    style = TextStyle(
                        textDecoration = TextDecoration.Underline
                    )
                )

                // Anchored to the Box that holds the underlined label; dismissing by tapping
                // outside only closes the menu and leaves the setting unchanged.
                DropdownMenu(
                    expanded = threadsExpanded.value,
                    onDismissRequest = { threadsExpanded.value = false }
                ) {

                    // Each item follows the same order: update the in-memory state so the label
                    // recomposes, persist it under "threads", toast a confirmation, then close the
                    // menu.
                    DropdownMenuItem(
                        text = {
                            Text(text = "32线程")
                        },
                        onClick = {

                            threads.value = 32

                            PreferenceMgr.put(context, "threads", 32)

                            ToastMgr.shortBottomCenter(context, "并发线程已配置")
                            threadsExpanded.value = false
                        }
                    )

                    DropdownMenuItem(
                        text = {
                            Text(text = "64线程")
                        },
                        onClick = {

                            threads.value = 64

                            PreferenceMgr.put(context, "threads", 64)

                            ToastMgr.shortBottomCenter(context, "并发线程已配置")
                            threadsExpanded.value = false
                        }
                    )

                    DropdownMenuItem(
                        text = {
                            Text(text = "128线程")
                        },
                        onClick = {

                            threads.value = 128

                            PreferenceMgr.put(context, "threads", 128)

                            ToastMgr.shortBottomCenter(context, "并发线程已配置")
                            threadsExpanded.value = false
                        }
                    )

                    DropdownMenuItem(
                        text = {
                            Text(text = "256线程")
                        },
                        onClick = {

                            threads.value = 256

                            PreferenceMgr.put(context, "threads", 256)

                            ToastMgr.shortBottomCenter(context, "并发线程已配置")
                            threadsExpanded.value = false
                        }
                    )
                }
            }

            Spacer(modifier = Modifier.width(20.dp))

            Text(
                text = "超时时间："
            )

            Box {

                // Same pattern as the threads menu but for the timeout, persisted under the
                // "timeout" key.
                val timeoutExpanded = remember { mutableStateOf(false) }

                Text(
                    text = timeout.value.toString() + "秒",
                    modifier = Modifier
                        .clickable {
                            timeoutExpanded.value = true
                        },
                    color = MaterialTheme.colorScheme.primary,
                    style = TextStyle(
                        textDecoration = TextDecoration.Underline
                    )
                )

                DropdownMenu(
                    expanded = timeoutExpanded.value,
                    onDismissRequest = { timeoutExpanded.value = false }
                ) {

                    // The offered choices are 1, 2, 5, 10, 15 and 30; a stored value outside these
                    // is still shown as is, since the label just prints timeout.value.
                    DropdownMenuItem(
                        text = {
                            Text(text = "1秒")
                        },
                        onClick = {

                            timeout.value = 1

                            PreferenceMgr.put(context, "timeout", 1)

                            ToastMgr.shortBottomCenter(context, "校验超时已配置")
                            timeoutExpanded.value = false
                        }
                    )

                    DropdownMenuItem(
                        text = {
                            Text(text = "2秒")
                        },
                        onClick = {

                            timeout.value = 2

                            PreferenceMgr.put(context, "timeout", 2)

                            ToastMgr.shortBottomCenter(context, "校验超时已配置")
                            timeoutExpanded.value = false
                        }
                    )

                    DropdownMenuItem(
                        text = {
                            Text(text = "5秒")
                        },
                        onClick = {

                            timeout.value = 5

                            PreferenceMgr.put(context, "timeout", 5)

                            ToastMgr.shortBottomCenter(context, "校验超时已配置")
                            timeoutExpanded.value = false
                        }
                    )

                    DropdownMenuItem(
                        text = {
                            Text(text = "10秒")
                        },
                        onClick = {

                            timeout.value = 10

                            PreferenceMgr.put(context, "timeout", 10)

                            ToastMgr.shortBottomCenter(context, "校验超时已配置")
                            timeoutExpanded.value = false
                        }
                    )

                    DropdownMenuItem(
                        text = {
                            Text(text = "15秒")
                        },
                        onClick = {

                            timeout.value = 15

                            PreferenceMgr.put(context, "timeout", 15)

                            ToastMgr.shortBottomCenter(context, "校验超时已配置")
                            timeoutExpanded.value = false
                        }
                    )

                    DropdownMenuItem(
                        text = {
                            Text(text = "30秒")
                        },
                        onClick = {

                            timeout.value = 30

                            PreferenceMgr.put(context, "timeout", 30)

                            ToastMgr.shortBottomCenter(context, "校验超时已配置")
                            timeoutExpanded.value = false
                        }
                    )
                }
            }
        }

        Spacer(modifier = Modifier.padding(10.dp))

        Row(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {

            // Starts a check only for non-empty input; text made only of whitespace is not empty
            // and is passed on to the parser.
            OutlinedButton(
                onClick = {

                    if (text.value.isEmpty()) {

                        // Empty input stops here with a toast; no parsing or state change happens.
                        ToastMgr.shortBottomCenter(context, "内容不能为空")
                    } else {

                        // parseContent reports the parsed channels through a callback, and the
                        // branch below decides between the dialog and a real check.
                        LiveModel.parseContent(text.value) { channels ->

                            if (channels.isEmpty()) {

                                // Nothing checkable was found, so the user is offered to clear the
                                // input instead of starting a check.
                                dialogShow.value = true
                            } else {

                                // Set before checkChannels is called so the controls are disabled
                                // for the whole run.
                                loading.value = true

                                // The current thread and timeout values are read at click time, so
                                // a menu change takes effect on the next run, not on one already
                                // in progress.
                                LiveModel.checkChannels(
                                    context,
                                    channels,
                                    threads.value,
                                    timeout.value,
                                    { size ->
                                        progress.value = "($size)"
                                    }
                                ) { result ->

                                    loading.value = false
                                    // Clearing the progress here keeps a stale count from
                                    // appearing in the overlay at the start of the next run.
                                    progress.value = ""
                                    // Nothing in this composable sets copyShow back to false, so
                                    // once a check has finished the copy button stays visible for
                                    // the rest of the composition.
                                    copyShow.value = true

                                    // Replaces the input with the result; pressing check again
                                    // parses this result text rather than the original input.
                                    text.value = result
                                }
                            }
                        }
                    }
                },
                enabled = !loading.value
            ) {

                Text(
                    text = "校验"
                )
            }

            // The 20dp spacer is inside this branch, so the check button stays centred alone until
            // the copy button appears.
            if (copyShow.value) {

                Spacer(modifier = Modifier.width(20.dp))

                FilledTonalButton(
                    onClick = {

                        if (text.value.isEmpty()) {

                            ToastMgr.shortBottomCenter(context, "内容不能为空")
                        } else {

                            // Copies whatever the field holds at click time, which may have been
                            // edited after the check finished.
                            ClipboardUtil.copyToClipboardForce(context, text.value)
                        }
                    },
                    enabled = !loading.value
                ) {

                    // The icon is loaded from a mipmap resource as a vector through
                    // vectorResource.
                    Icon(
                        imageVector = ImageVector.vectorResource(R.mipmap.ic_action_content_copy),
                        tint = MaterialTheme.colorScheme.secondary,
                        contentDescription = "复制"
                    )

                    Text(
                        text = "复制",
                        modifier = Modifier.padding(start = 8.dp)
                    )
                }
            }
        }

        Spacer(modifier = Modifier.padding(10.dp))

        // Shown only when parsing returned no channels; both buttons and an outside tap close it,
        // and only the confirm button clears the input.
        if (dialogShow.value) {

            AlertDialog(
                onDismissRequest = {
                    dialogShow.value = false
                },
                confirmButton = {

                    TextButton(
                        onClick = {

                            dialogShow.value = false

                            coroutineScope.launch {

                                // dialogShow is set to false before this coroutine runs, so the
                                // dialog closes first and the input is then cleared, followed by a
                                // confirmation toast.
                                text.value = ""

                                ToastMgr.shortBottomCenter(context, "已清空")
                            }
                        }
                    ) {

                        Text(
                            text = "确认"
                        )
                    }
                },
                dismissButton = {

                    TextButton(
                        onClick = {

                            dialogShow.value = false
                        }
                    ) {

                        Text(
                            text = "取消"
                        )
                    }
                },
                title = {

                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {

                        Text(
                            text = "提示"
                        )
                    }
                },
                text = {

                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(10.dp)
                    ) {

                        Text(
                            text = "未解析到可校验的内容，是否清空输入框？"
                        )
                    }
                }
            )
        }
    }
}
