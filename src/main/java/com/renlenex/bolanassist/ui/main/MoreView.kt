/*
 * Composes a scrolling screen of tool cards: on-device English/Chinese translation with ML Kit,
 * then text recognition on a picked and cropped image whose recognised fragments can be selected
 * and copied, followed by tool links, a cache-clearing line, help text and the app version.
 * Translation state lives in remembered Compose state inside TranslateView and is fed by a
 * one-time model-loading effect. OCR state (image path, fragments, selected indices, loading flag)
 * is shared between OcrViewContent and the picker, crop and recognition handlers it builds.
 * buildPhotoClipIntent prepares the UCrop crop screen for a local image file.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.graphics.BitmapFactory
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.graphics.asImageBitmap
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions
import kotlin.jvm.internal.Ref
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.LifecycleOwner
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.nl.translate.TranslateLanguage
import com.google.mlkit.nl.translate.Translation
import com.google.mlkit.nl.translate.TranslatorOptions
import com.renlenex.bolanassist.App
import com.renlenex.bolanassist.ui.theme.thunderHelp
import com.renlenex.bolanassist.ui.thunder.ThunderManager
import com.renlenex.bolanassist.utils.ClipboardUtil
import com.renlenex.bolanassist.utils.CommonUtil
import com.renlenex.bolanassist.utils.ToastMgr
import com.yalantis.ucrop.UCrop
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Lays out the whole screen in one vertically scrolling column; navControl is only passed through
 * to ToolViews, so navigation targets are decided there.
 */
@Composable
fun MoreView(navControl: (String) -> Unit) {
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 10.dp, vertical = 0.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Holds the cache size as text; an empty string means it has not been loaded yet or was
        // just cleared, and is shown as "0B".
        val cacheSize = remember {
            mutableStateOf<String>("")
        }
        val scope = rememberCoroutineScope()
        // Keyed on Unit, so the size is read once when MoreView enters composition; the lookup is
        // launched in the composition scope on Dispatchers.IO to keep it off the main thread.
        LaunchedEffect(Unit) {
            scope.launch(Dispatchers.IO) {
                loadCacheSize(cacheSize)
            }
        }
        TranslateView()
        OCRView()
        ToolViews(navControl)
        Spacer(modifier = Modifier.padding(5.dp))
        var cacheSizeStr = cacheSize.value
        if (cacheSizeStr.isEmpty()) {
            cacheSizeStr = "0B"
        }
        Text(
            "清除磁力缓存（${cacheSizeStr}）",
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.clickable {
                // The size is read again at click time rather than taken from cacheSize, so the
                // toast reports the current size and an empty result decides that there is nothing
                // to clear.
                val oldCacheSize = ThunderManager.getCacheSize()
                if (oldCacheSize.isEmpty()) {
                    ToastMgr.shortBottomCenter(context, "还没有缓存哦")
                } else {
                    ThunderManager.clearCache()
                    ToastMgr.shortBottomCenter(context, "已清除${oldCacheSize}")
                    // Resetting to empty makes the label fall back to "0B" without another size
                    // lookup; the magnet foreground service is stopped as well.
                    cacheSize.value = ""
                    App.instance().stopMagnetForegroundService()
                }
            },
            style = TextStyle(textDecoration = TextDecoration.Underline),
            fontSize = 16.sp
        )
        Spacer(modifier = Modifier.padding(10.dp))
        Text(
            "磁力云播说明：\n\n" + thunderHelp,
            fontSize = 16.sp,
        )
        Spacer(modifier = Modifier.padding(10.dp))
        // Selection lets the user long-press and copy the text by hand, while a plain tap runs the
        // handler that copyCodeAction builds for this context.
        SelectionContainer {
            Text(
                "避免失联，关注微信公众号：示例小助手",
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = copyCodeAction(context)),
                fontSize = 16.sp
            )
        }
        Spacer(modifier = Modifier.padding(10.dp))
        Text("软件版本：${CommonUtil.getVersionName(context)}", fontSize = 16.sp)
        Spacer(modifier = Modifier.padding(10.dp))
    }
}

/**
 * dealText is handed only to loadDownloadedModels; lifecycleOwner defaults to the current
 * composition's owner and receives both translators as observers.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TranslateView(
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current,
    dealText: String? = null
) {
    Card(
        modifier = Modifier
            .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 5.dp)
            // Consumes clicks on the card without a ripple
            .clickable(
                indication = null,
                interactionSource = remember { MutableInteractionSource() },
                onClick = {}
            ),
        shape = RoundedCornerShape(8.dp)
    ) {
        val context = LocalContext.current
        Column(
            modifier = Modifier.padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Both translators are remembered so each client is created once per composition of
            // this card; registering them with the lifecycle owner lets ML Kit close them when
            // that owner is destroyed.
            val enTranslator = remember {
                Translation.getClient(
                    TranslatorOptions.Builder()
                        .setSourceLanguage(TranslateLanguage.ENGLISH)
                        .setTargetLanguage(TranslateLanguage.CHINESE)
                        .build()
                )
            }
            lifecycleOwner.lifecycle.addObserver(enTranslator)
            val cnTranslator = remember {
                Translation.getClient(
                    TranslatorOptions.Builder()
                        .setSourceLanguage(TranslateLanguage.CHINESE)
                        .setTargetLanguage(TranslateLanguage.ENGLISH)
                        .build()
                )
            }
            lifecycleOwner.lifecycle.addObserver(cnTranslator)
            val modelManager = RemoteModelManager.getInstance()
            // translateState drives the button label: -1 means no model yet, 0 a download in
            // progress, any other value ready; it starts at -1 and is passed to
            // loadDownloadedModels and onTranslateClick, which may change it.
            val translateState = remember { mutableStateOf<Int>(-1) }
            val inputText = remember { mutableStateOf<String>("") }
            val translatedText = remember { mutableStateOf<String>("") }
            // Runs once when the card enters composition and receives every state holder, so model
            // status, input and result can be updated from there.
            LaunchedEffect(Unit) {
                loadDownloadedModels(
                    modelManager, dealText,
                    cnTranslator, enTranslator,
                    translateState, inputText, translatedText,
                    context
                )
            }
            val textVal = inputText.value
            // The field grows with its content up to 300dp and then scrolls inside; the trailing
            // icon gets the same input state so it can clear it.
            OutlinedTextField(
                value = textVal,
                onValueChange = { inputText.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 0.dp, max = 300.dp),
                placeholder = {
                    Text(text = "")
                },
                trailingIcon = {
                    ClearInputIcon(inputText)
                },
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    focusedBorderColor = MaterialTheme.colorScheme.primary,
                )
            )
            Spacer(modifier = Modifier.padding(5.dp))
            Row(
                modifier = Modifier.align(Alignment.CenterHorizontally),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                val translateStateVal = translateState.value
                // Example: state 0 shows the downloading label, while 1 or any value other than -1
                // and 0 shows the translate label; the same click handler serves every state, and
                // it is given translateState alongside both translators.
                val btnText = when (translateStateVal) {
                    -1 -> "下载模型"
                    0 -> "模型下载中，请稍候..."
                    else -> "Google AI 翻译"
                }
                OutlinedButton(
                    onClick = onTranslateClick(
                        enTranslator,
                        cnTranslator,
                        context,
                        translateState,
                        inputText,
                        translatedText
                    )
                ) {
                    OutlinedButtonLabel(btnText)
                }
            }
            // The result area appears only once translatedText is non-empty, so emptying it hides
            // the panel with an animation.
            AnimatedVisibility(
                visible = translatedText.value.isNotEmpty(),
                content = {
                    TranslateResult(translatedText, context)
                })
        }
    }
}

@Composable
fun OCRView() {
    Spacer(modifier = Modifier.padding(5.dp))
    Card(
        modifier = Modifier.padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 5.dp),
        shape = RoundedCornerShape(8.dp)
    ) {
        OcrViewContent()
    }
}

@Composable
fun OcrViewContent() {
    val context = LocalContext.current
    val imageFilePath = remember { mutableStateOf("") }
    val resultText = remember { mutableStateListOf<String>() }
    val selectText = remember { mutableStateMapOf<Int, Boolean>() }
    // The remembered flag is wrapped in a Ref.ObjectRef so the handlers below share one holder and
    // can read or change the loading flag through element.
    val fileLoading = Ref.ObjectRef<MutableState<Boolean>>()
    fileLoading.element = remember { mutableStateOf(false) }
    // Uses the Chinese text model and is remembered so one client serves every recomposition.
    val recognizer = remember { TextRecognition.getClient(ChineseTextRecognizerOptions.Builder().build()) }
    // Rebuilt on each recomposition with the shared image path, result list and selection map,
    // then given to both launcher handlers so the pick and the crop result can reach the same
    // recognition step.
    val process = RecognizeTextHandler(recognizer, context, imageFilePath, resultText, selectText)
    val primary = MaterialTheme.colorScheme.primary
    // The crop contract is remembered per primary colour, so a theme colour change builds a new
    // one; the crop launcher must exist before the file launcher because the file handler receives
    // it.
    val cropLauncher = rememberLauncherForActivityResult(
        remember(primary) { CropLauncher(primary) },
        CropResultHandler(process, context, fileLoading)
    )
    val fileLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent(),
        FileLauncherHandler(context, fileLoading, cropLauncher, process)
    )
    Column(modifier = Modifier.padding(10.dp)) {
        OutlinedButton(
            onClick = { fileLauncher.launch("image/*") },
            modifier = Modifier.align(Alignment.CenterHorizontally)
        ) {
            Text(if (fileLoading.element.value) "加载中..." else "图片文字识别")
        }
        if (imageFilePath.value.isNotEmpty()) {
            // Decoding is keyed on the path, so a new path decodes again while recompositions
            // reuse the bitmap; decodeFile yields null for a missing or undecodable file, and then
            // no preview is drawn.
            val bitmap = remember(imageFilePath.value) { BitmapFactory.decodeFile(imageFilePath.value) }
            if (bitmap != null) {
                Image(
                    bitmap.asImageBitmap(), null,
                    Modifier.fillMaxWidth().heightIn(max = 200.dp).padding(vertical = 5.dp)
                )
            }
        }
        // The list index of each fragment is its key in selectText, so selection follows position
        // rather than text and duplicate fragments stay separate.
        FlexLayout(Modifier.fillMaxWidth(), 8.dp, arrangement = FlexArrangementStart()) {
            resultText.forEachIndexed { index, text ->
                OCRTextView(index, text, selectText)
            }
        }
        // Shown only while at least one fragment is selected; copied text keeps list order, not
        // tap order, with no separator, e.g. fragments ["a","b","c"] with indices 2 and 0 selected
        // copy "ac".
        if (selectText.isNotEmpty()) {
            OutlinedButton(
                onClick = {
                    ClipboardUtil.copyToClipboardForce(context, resultText.filterIndexed { index, _ -> selectText[index] == true }.joinToString(""))
                },
                modifier = Modifier.align(Alignment.CenterHorizontally)
            ) {
                Text("复制")
            }
        }
    }
}

@Composable
fun OCRTextView(index: Int, text: String, selectText: MutableMap<Int, Boolean>) {
    // selected is read during composition and the click toggles from that value; with the snapshot
    // map from OcrViewContent, the change recomposes this chip with swapped colours.
    val selected = selectText.containsKey(index) && selectText[index] == true
    Card(
        modifier = Modifier,
        shape = RoundedCornerShape(10.dp)
    ) {
        Box(
            modifier = Modifier
                .clickable {
                    if (selected) {
                        // Deselecting removes the key instead of storing false, so the map empties
                        // when nothing is selected and the copy button hides.
                        selectText.remove(index)
                    } else {
                        selectText[index] = true
                    }
                }
                .background(if (selected) MaterialTheme.colorScheme.primary else Color.White)
                .padding(horizontal = 5.dp, vertical = 3.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(text, color = if (selected) Color.White else Color.DarkGray, modifier = Modifier)
        }
    }
}


/**
 * Writes the crop next to the source with a crop_<millis>_ prefix, so each crop gets a new file
 * and the source is left as is, e.g. /x/a.jpg at 123 ms becomes /x/crop_123_a.jpg.
 */
fun buildPhotoClipIntent(context: Context, s: String, color: Int): Intent {
    val sourceFile = File(s)
    // If s has no parent directory, parentFile is null and the crop file name resolves against the
    // working directory.
    val destFile = File(sourceFile.parentFile, "crop_${System.currentTimeMillis()}_${sourceFile.name}")
    val options = UCrop.Options()
    // Free-style lets the crop frame take any aspect ratio; color tints the status bar and
    // toolbar, with white toolbar widgets drawn over it.
    options.setFreeStyleCropEnabled(true)
    options.setHideBottomControls(true)
    options.setStatusBarColor(color)
    options.setToolbarColor(color)
    options.setToolbarWidgetColor(Color.White.toArgb())
    return UCrop.of(Uri.fromFile(sourceFile), Uri.fromFile(destFile)).withOptions(options).getIntent(context)
}
