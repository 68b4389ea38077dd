/*
 * Builds the tools page as two titled groups of pill-shaped buttons laid out by FlexLayout. In the
 * first group, the color picker button first stores its work in a remembered Consumer and then
 * opens the system content picker. The launcher callback passes whatever string loadFileByUri
 * returns to that stored Consumer on the main dispatcher. Two other buttons share one
 * dialogShow/dialogData pair that renders SimpleDialog, and one passes a route name to navControl.
 * The second group sends each link through goUrl, which picks either an external viewer or
 * BrowserActivity.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.renlenex.bolanassist.R
import com.renlenex.bolanassist.ui.browser.BrowserActivity
import com.renlenex.bolanassist.ui.main.data.DialogData
import com.renlenex.bolanassist.ui.view.CustomFlag
import com.renlenex.bolanassist.utils.ClipboardUtil
import com.skydoves.colorpickerview.ColorPickerDialog
import com.skydoves.colorpickerview.flag.FlagMode
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener
import com.skydoves.colorpickerview.listeners.ColorListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun ToolViews(navControl: (String) -> Unit) {
    Spacer(Modifier.padding(5.dp))
    Column(
        modifier = Modifier.padding(top = 0.dp, bottom = 5.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 分组标题
        Text(
            text = "原创工具",
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 2.dp, vertical = 0.dp),
            color = Color.Gray
        )
        // The context and scope are captured once here, so the launcher callback, the picker
        // dialog and the goUrl lambda in the second group all use the same ones.
        val context = LocalContext.current
        val scope = rememberCoroutineScope()
        FlexLayout(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 8.dp),
            8.dp,
            arrangement = FlexArrangementStart()
        ) {
            // fileLoading is only handed to loadFileByUri; nothing else in this function reads it.
            val fileLoading = remember { mutableStateOf(false) }
            // Holds the action to run when a picked file's string arrives. It starts as a no-op,
            // so a result that arrives before any button sets it is dropped. Because it is
            // remembered state, the launcher callback reads whatever was assigned last.
            val process = remember {
                mutableStateOf<Consumer<String>>(object : Consumer<String> {
                    override fun consume(t: String) {

                    }
                })
            }

            // The picked uri goes to loadFileByUri with false as its fourth argument. Only the
            // second callback value is used, and consume is posted to Dispatchers.Main because it
            // builds and shows a dialog.
            val fileLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
                loadFileByUri(context, uri, fileLoading, false) { _, s ->
                    scope.launch(Dispatchers.Main) {
                        process.value.consume(s)
                    }
                }
            }
            // Order matters here: process is replaced before the launcher starts, so the file
            // result reaches the color picker instead of the earlier no-op.
            ToolTextView("取色器") {
                process.value = object : Consumer<String> {
                    override fun consume(t: String) {
                        // t is treated as a file path when it is decoded below.
                        val builder = ColorPickerDialog.Builder(context)
                            .setTitle("取色器")
                            .setPositiveButton("复制",
                                ColorEnvelopeListener { envelope, fromUser ->
                                    ClipboardUtil.copyToClipboardForce(context, "#" + envelope.hexCode)
                                })
                            .setNegativeButton(
                                "取消"
                            ) { dialogInterface, i -> dialogInterface.dismiss() }
                            .attachAlphaSlideBar(false)
                            .attachBrightnessSlideBar(false)
                            .setBottomSpace(12)

                        // The decoded image becomes the picker's palette, so colors are sampled
                        // from the chosen picture.
                        val bitmap = BitmapFactory.decodeFile(t)
                        builder.getColorPickerView()
                            .setPaletteDrawable(BitmapDrawable(context.resources, bitmap))

                        // The flag uses the custom flag_color_layout, and FlagMode.ALWAYS keeps it
                        // visible.
                        val flag = CustomFlag(context, R.layout.flag_color_layout)
                        flag.setFlagMode(FlagMode.ALWAYS)
                        builder.getColorPickerView().flagView = flag

                        // ic_aim_dark is the selector until the first color is picked.
                        builder.colorPickerView
                            .setSelectorDrawable(context.resources.getDrawable(R.drawable.ic_aim_dark))

                        //颜色监听器
                        builder.getColorPickerView()
                            .setColorListener(object : ColorListener {
                                // The selector icon changes to match the color under it. When
                                // CustomFlag.isDark reports the color as dark, ic_aim is used;
                                // otherwise ic_aim_dark is used.
                                override fun onColorSelected(color: Int, fromUser: Boolean) {
                                    builder.getColorPickerView()
                                        .setSelectorDrawable(
                                            context.resources.getDrawable(
                                                if (CustomFlag.isDark(color)) R.drawable.ic_aim else R.drawable.ic_aim_dark))
                                }
                            })

                        // The dialog is shown only after the palette, flag, selector and listener
                        // are all set.
                        builder.show()
                    }

                }
                fileLauncher.launch("image/*")
            }

            ToolTextView("文字转语音") {
                // Navigation is left to the caller, which receives the enum constant's name.
                navControl(Screen.TTS.name)
            }

            // The two extraction buttons share one dialog state. Each click overwrites dialogData
            // before showing, so the dialog displays the text of whichever button was pressed
            // last.
            val dialogShow = remember { mutableStateOf(false) }
            val dialogData = remember { mutableStateOf(DialogData()) }

            // SimpleDialog is composed only while dialogShow is true, and it is given the state
            // holder itself rather than its value.
            if (dialogShow.value) {
                SimpleDialog(dialogData.value, dialogShow)
            }
            ToolTextView("视频提取") {
                // The trailing lambda is the action DialogData carries. It opens a web page
                // through an ACTION_VIEW intent.
                dialogData.value = DialogData("视频提取", "目前视频提取功能在阿木开发的嗅觉浏览器APP的设置->奇妙工具箱已经内置，因此在嗅觉浏览器使用该功能吧，点击确定按钮下载嗅觉浏览器") {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://tools.example/archives/fang-yuan-ying-shi-chang-jian-wen-ti"))
                    context.startActivity(intent)
                }
                // This is set after dialogData, so the next composition renders the new title and
                // message.
                dialogShow.value = true
            }
            // Same pattern as the button above, with only the title changed.
            ToolTextView("图片提取") {
                dialogData.value = DialogData("图片提取", "目前图片提取功能在阿木开发的嗅觉浏览器APP的设置->奇妙工具箱已经内置，因此在嗅觉浏览器使用该功能吧，点击确定按钮下载嗅觉浏览器") {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://tools.example/archives/fang-yuan-ying-shi-chang-jian-wen-ti"))
                    context.startActivity(intent)
                }
                dialogShow.value = true
            }
        }

        Spacer(Modifier.padding(5.dp))
        // 分组标题
        Text(
            text = "更多工具",
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 2.dp, vertical = 0.dp),
            color = Color.Gray
        )

        // Every button in this group only passes a fixed link to goUrl.
        FlexLayout(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 8.dp),
            8.dp,
            arrangement = FlexArrangementStart()
        ) {
            // 网盘链接交给系统打开，其余用内置浏览器
            val goUrl = { url: String ->
                if (url.startsWith("https://www.aliyundrive.com/")) {
                    // Links that match the prefix are handed to whichever app handles ACTION_VIEW
                    // for that URL.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    context.startActivity(intent)
                } else {
                    // All other links open in BrowserActivity, with the URL in the "url" extra and
                    // an empty "key" extra.
                    val intent = Intent(context, BrowserActivity::class.java)
                    intent.putExtra("key", "")
                    intent.putExtra("url", url)
                    context.startActivity(intent)
                }
            }

            ToolTextView("软件合集") {
                goUrl("https://tools.example/archives/fang-yuan-ying-shi-chang-jian-wen-ti")
            }
            ToolTextView("每日推荐") {
                goUrl("https://tools.example")
            }
            ToolTextView("MyFreeMP3") {
                goUrl("https://music.example/music/#/")
            }
            ToolTextView("今日热榜") {
                goUrl("https://rebang.today/")
            }
            ToolTextView("磁力印象") {
                goUrl("https://alpha.magnet.pics/")
            }
            ToolTextView("AI工具集") {
                // This is the only link in the group that starts with the checked prefix, so it
                // opens outside the app.
                goUrl("https://www.aliyundrive.com/s/2b4hyudGkni")
            }

        }
    }
}

/**
 * Draws one tappable pill. RoundedCornerShape(50) rounds each corner by half the shape's size,
 * which gives fully round ends. The default click does nothing.
 */
@Composable
fun ToolTextView(text: String, click: () -> Unit = {}) {
    Card(shape = RoundedCornerShape(50)) {
        Box(
            Modifier
                .clickable {
                    click()
                }
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .padding(horizontal = 12.dp, vertical = 8.dp)
        ) {
            Text(text = text)
        }
    }
}
