/*
 * Hosts a WebView browser inside Compose and manages its fullscreen video, loading popup and
 * ad-blocking subscription dialogs. The activity holds the WebView reference, the fullscreen
 * custom-view state and a loading popup that EventBus LoadingEvents drive. CustomWebView builds
 * the WebView: its client filters requests through AdUrlBlocker and AdblockHolder, reports
 * detected video URLs and handles non-web link schemes. Its chrome client forwards progress and
 * title changes, and sends fullscreen requests to showCustomView and hideCustomView, which use
 * setStatusBarVisibility. The top-level functions setAdUrlSubscribe and addAdSubRule show popups
 * for checking, refreshing and editing the ad-blocking subscription.
 */
package com.renlenex.bolanassist.ui.browser

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient.CustomViewCallback
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import com.alibaba.fastjson.JSON
import com.renlenex.bolanassist.ActivityManager
import com.renlenex.bolanassist.ui.events.LoadingEvent
import com.renlenex.bolanassist.ui.player.PlayerChooser
import com.renlenex.bolanassist.ui.player.VideoPlayerActivity
import com.renlenex.bolanassist.ui.settings.SettingConfig
import com.renlenex.bolanassist.ui.theme.AppTheme
import com.renlenex.bolanassist.ui.view.DetectedMediaResult
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.text.TextUtils
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebViewClient
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.renlenex.bolanassist.ui.main.data.CompleteDialogData
import com.renlenex.bolanassist.ui.main.magnetMonitorAddress
import com.renlenex.bolanassist.ui.thunder.ThunderManager
import com.renlenex.bolanassist.ui.thunder.thunderPlay
import com.renlenex.bolanassist.ui.view.Media
import com.renlenex.bolanassist.utils.DisplayUtil
import com.renlenex.bolanassist.utils.PreferenceMgr
import com.renlenex.bolanassist.utils.StringUtil
import com.renlenex.bolanassist.utils.ThreadTool
import com.renlenex.bolanassist.utils.ToastMgr
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnInputConfirmListener
import timber.log.Timber

class BrowserActivity : ComponentActivity() {
    /**
     * Can be null; every use in this file goes through a null check or a safe call. Back handling,
     * fullscreen, titles and player headers all read it.
     */
    var webView: WebView? = null
    /**
     * Non-null exactly while a page's fullscreen view is shown; back handling and both custom-view
     * methods test it to tell whether fullscreen is active.
     */
    var customView: View? = null
    var customViewCallback: CustomViewCallback? = null
    /**
     * Container added to the window's decor view for fullscreen; removed and nulled again in
     * hideCustomView.
     */
    var fullscreenContainer: FullscreenHolder? = null
    /**
     * Holds the decor view's systemUiVisibility, saved just before the fallback path hides the
     * bars and written back when they are shown; it stays -1 until the first such hide.
     */
    var setSystemUiVisibility = -1
    private var globalLoadingView: LoadingPopupView? = null

    /**
     * Set in onPause and cleared in onResume; onLoading reads it to drop show requests while the
     * activity is in the background.
     */
    private var isOnPause = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Required for the @Subscribe onLoading handler to receive events; it is paired with
        // unregister in onDestroy.
        EventBus.getDefault().register(this)
        
        // AdUrlSubscribe check
        try { AdUrlSubscribe.checkUpdateAsync(this, null) } catch (e: Exception) { e.printStackTrace() }

        // Back press handling, in order: leave fullscreen if a custom view is shown, otherwise
        // step back in WebView history, and finish only when neither applies.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (customView != null) {
                    hideCustomView()
                } else if (webView != null && webView!!.canGoBack()) {
                    webView!!.goBack()
                } else {
                    finish()
                }
            }
        })
        
        setContent {
            AppTheme {
                // BrowserActivityContent(this) returns a composable function, and the trailing ()
                // invokes it inside the theme.
                BrowserActivityContent(this)()
            }
        }
    }

    /**
     * All three getters return this activity, typed as Context, Activity or BrowserActivity.
     */
    internal val context: Context
        get() = this
    private val activity: Activity
        get() = this@BrowserActivity
    internal val browserActivity: BrowserActivity
        get() = this@BrowserActivity

    /**
     * Starts VideoPlayerActivity from whichever activity ActivityManager reports as current, which
     * need not be this one, passing title, url and optional headers as extras.
     */
    internal fun playVideo(mediaResult: DetectedMediaResult) {
        val url = mediaResult.url
        val i = Intent(ActivityManager.getInstance().currentActivity, VideoPlayerActivity::class.java)
        
        // Pass title
        i.putExtra("title", webView?.title ?: url)
        i.putExtra("url", url)
        
        // The headers extra is added only when the detected result has headers. It is a JSON
        // string of the map PlayerChooser builds from those headers, the page URL and the media
        // URL.
        if (mediaResult.headers != null) {
             i.putExtra("headers", JSON.toJSONString(
                PlayerChooser.getHeaderMap(mediaResult.headers, webView?.url, url)
            ))
        }

        ActivityManager.getInstance().currentActivity.startActivity(i)
    }

    /**
     * Undoes showCustomView step by step. It does nothing while finishing or when no fullscreen
     * view is shown, so calling it twice is harmless.
     */
    fun hideCustomView() {
        if (isFinishing || customView == null) return
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setStatusBarVisibility(true)
        val decor = (window.decorView as FrameLayout)
        decor.removeView(fullscreenContainer)
        fullscreenContainer = null
        // The fields are cleared before the callback runs, so a hide triggered again from the
        // callback finds customView null and returns at once.
        customView = null
        customViewCallback?.onCustomViewHidden()
        webView?.visibility = View.VISIBLE
        // Fullscreen keeps the screen on; clearing the flag here returns control of the screen
        // timeout to the system.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    // Returns false when the fullscreen view was shown, true when it was rejected
    fun showCustomView(view: View, callback: CustomViewCallback): Boolean {
        if (isFinishing) {
            // While finishing, the view is refused and the page is told its fullscreen view is
            // already hidden.
            callback.onCustomViewHidden()
            return true
        }
        if (customView != null) {
            callback.onCustomViewHidden()
            // customView is non-null in this branch, so this always returns true: the new request
            // is refused and the existing fullscreen view stays up.
            return customView != null
        }
        val decor = (window.decorView as FrameLayout)
        fullscreenContainer = FullscreenHolder(this.context)
        // Both the video view and its holder fill the decor view (-1 is MATCH_PARENT for width and
        // height).
        fullscreenContainer!!.addView(view, FrameLayout.LayoutParams(-1, -1))
        decor.addView(fullscreenContainer, FrameLayout.LayoutParams(-1, -1))
        customView = view
        customViewCallback = callback
        // INVISIBLE rather than GONE keeps the WebView's layout in place behind the fullscreen
        // holder.
        webView?.visibility = View.INVISIBLE
        // Forces landscape for fullscreen playback; hideCustomView sets it back to unspecified.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setStatusBarVisibility(false)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        return false
    }

    override fun onPause() {
        super.onPause()
        isOnPause = true
        webView?.onPause()
        // The ad-block count is saved on each pause and again on destroy, so a process killed in
        // the background keeps the latest count.
        SettingConfig.saveAdblockPlusCount(this.context)
    }

    override fun onResume() {
        super.onResume()
        isOnPause = false
        webView?.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // EventBus is unregistered before the WebView is destroyed, so no loading event reaches a
        // torn-down activity.
        webView?.destroy()
        SettingConfig.saveAdblockPlusCount(this.context)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoading(event: LoadingEvent) {
        // Show requests arriving while paused are ignored; a hide always dismisses the popup.
        if (this.isOnPause && event.isShow) return
        if (event.isShow) {
            // A popup that is already showing is reused and only retitled. A new one is built only
            // when there is none or the previous one is no longer showing.
            if (globalLoadingView == null || !globalLoadingView!!.isShow) {
                globalLoadingView = XPopup.Builder(context)
                    .asLoading(event.text)
                globalLoadingView?.show()
            } else globalLoadingView?.setTitle(event.text)
        } else {
            globalLoadingView?.dismiss()
            // Nulling the field makes the next show request build a new popup instead of reusing
            // the dismissed one.
            globalLoadingView = null
        }
    }
}


@Composable
fun CustomWebView(
    activity: BrowserActivity,
    url: String,
    onProgressChanged: (Int) -> Unit,
    update: (WebView) -> Unit,
    updateTitle: (String) -> Unit,
    videoFind: (String, Map<String, String>) -> Unit
) {
    // Logged on every recomposition of this composable, not only when the page loads.
    Timber.d("CustomWebView: %s", url)
    // Holds the prompt that the link-scheme handler in shouldOverrideUrlLoading fills in; setting
    // it from the WebView callback recomposes this composable and shows the dialog.
    val dialogState = remember { mutableStateOf(CompleteDialogData()) }
    if (dialogState.value.show){
        // Each button runs its stored action and then hides the dialog. Dismissing by tapping
        // outside only hides it, so neither action runs.
        AlertDialog(
            onDismissRequest = { dialogState.value = dialogState.value.copy(show = false) },
            confirmButton = {
                TextButton(onClick = {
                    dialogState.value.confirm()
                    dialogState.value = dialogState.value.copy(show = false)
                }) {
                    Text(dialogState.value.confirmText)
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    dialogState.value.cancel()
                    dialogState.value = dialogState.value.copy(show = false)
                }) {
                    Text(dialogState.value.cancelText)
                }
            },
            title = { Text("提示") },
            text = { Text(dialogState.value.content) }
        )
    }
    // The factory runs only when the view is first created, so a later url value passed to this
    // composable does not reload the page.
    AndroidView(
        factory = { context ->
            // 创建 WebView
            val webView = HorizontalWebView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // One client per WebView. myUrl is the current page URL and is used as the page
                // context for ABP checks; lastDom is that page's domain from StringUtil.getDom and
                // is used for the URL blocker and the block-domain test.
                val client = object : WebViewClient() {
                    var myUrl = ""
                    // initAbp is called as the holder is created, before any page starts loading.
                    var adblockHolder = AdblockHolder(this@apply.context, this@apply).apply { initAbp() }
                    var lastDom = ""
                    override fun onReceivedSslError(
                        view: WebView?,
                        handler: SslErrorHandler?,
                        error: SslError?
                    ) {
                        // Cancelling the handler aborts any load that hits a certificate error
                        // instead of continuing past it.
                        handler?.cancel()
                    }

                    // Returning true stops the WebView from loading the URL itself. Only http(s)
                    // URLs that ABP does not block reach the final super call; every other scheme
                    // is handled here or dropped.
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?
                    ): Boolean {
                        // A request without a URL is left to the WebView.
                        val uri = request?.url ?: return false
                        val url = uri.toString()

                        try {
                            when {
                                url.startsWith("http://") || url.startsWith("https://") -> {
                                    // Errors in the ABP check are caught here, so the URL then
                                    // falls through to the super call and loads.
                                    try {
                                        // The ABP check is skipped when StringUtil.hasBlockDom
                                        // reports the current page URL.
                                        if (!StringUtil.hasBlockDom(myUrl)) {
                                            // 检查是否在abp订阅中
                                            val shouldBlock =
                                                adblockHolder.shouldAbpBlockRequest(myUrl, request)
                                            if (AdblockHolder.AbpShouldBlockResult.BLOCK_LOAD == shouldBlock
                                            ) {
                                                // BLOCK_LOAD cancels the navigation; any other
                                                // result lets it continue to the super call below.
                                                return true
                                            }
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                                url.startsWith("magnet:") || url.startsWith("thunder://") ||
                                        url.startsWith("ed2k://") || url.startsWith("ftp://") -> {
                                    val string = if(url.startsWith("thunder://")){
                                        "迅雷"
                                    }else if(url.startsWith("ed2k://")){
                                        "电驴"
                                    }else if(url.startsWith("ftp://")){
                                        "FTP"
                                    }else{
                                        "磁力"
                                    }
                                    // Both buttons record the URL in magnetMonitorAddress and
                                    // start ThunderManager parsing. They differ only in
                                    // thunderPlay: true for the play button and false for the
                                    // download button.
                                    dialogState.value = CompleteDialogData(
                                        show = true,
                                        content = "检测到${string}地址，是否云播或者下载？添加下载后可在通知栏或者返回查看下载进度",
                                        confirmText = "云播",
                                        confirm = {
                                            thunderPlay = true
                                            magnetMonitorAddress = url
                                            ThunderManager.startParse(
                                                context = context, url
                                            )
                                        }, cancelText = "下载",
                                        cancel = {
                                            thunderPlay = false
                                            magnetMonitorAddress = url
                                            ThunderManager.startParse(
                                                context = context, url
                                            )
                                        }
                                    )
                                    return true
                                }
                                url.startsWith("qklink:") || url.startsWith("bdnetdisk:") ||
                                        url.startsWith("xunleiapp:") || url.startsWith("smartdrive:") -> {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                    // Needed because the activity is started from the application
                                    // context, not from an activity. If no app handles the scheme,
                                    // startActivity throws and the outer catch returns true.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    view?.context?.applicationContext?.startActivity(intent);
                                    return true // 阻止 WebView 加载
                                }
                                else -> {
                                    // Every other scheme, such as intent: or javascript: URLs, is
                                    // silently dropped.
                                    return true
                                }
                            }
                        } catch (e: Exception) {
                            // Any exception while handling a URL cancels that navigation rather
                            // than letting the WebView try it.
                            return true
                        }
                        return super.shouldOverrideUrlLoading(view, request)
                    }
                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        // A null URL is stored as an empty string. Both fields must be set here
                        // because shouldInterceptRequest reads them for every sub-request of the
                        // new page.
                        myUrl = url ?: ""
                        lastDom = StringUtil.getDom(url)
                        onProgressChanged(0)
                        // An ABP load still running for the previous page is stopped before one is
                        // started for this URL.
                        if (adblockHolder.isLoading){
                            adblockHolder.stopAbpLoading()
                        }
                        adblockHolder.startAbpLoading(url)
                        super.onPageStarted(view, url, favicon)
                    }

                    override fun onPageFinished(view: WebView?, url: String?) {
                        onProgressChanged(100)
                        // The history title falls back to the URL and then to an empty string.
                        addHistory(this@apply.context, this@apply.title ?: url ?: "", url)
                        super.onPageFinished(view, url)
                    }

                    // The WebView calls this off the main thread, so videoFind and both blockers
                    // are invoked from that thread. Order: the URL blocker first, then video
                    // detection, then ABP, so a video URL that ABP would block is still reported.
                    override fun shouldInterceptRequest(
                        view: WebView?,
                        request: WebResourceRequest?
                    ): WebResourceResponse? {
                        // Throws if the WebView ever passes a null request.
                        val url = request!!.url.toString()
                        // When hasBlockDom reports the page's domain, no blocking or video
                        // detection happens for any of its requests.
                        if (!StringUtil.hasBlockDom(lastDom)) {
                            val block = AdUrlBlocker.instance().shouldBlock(lastDom, url)
                            // shouldBlock returns a non-negative value for a match and a negative
                            // one otherwise. For example -1 lets the request go on to detection
                            // and ABP.
                            if (block >= 0) {
                                // An empty response stands in for the blocked resource, so nothing
                                // is fetched. The video check is also skipped for it.
                                return WebResourceResponse(null, null, null)
                            }
                            val mediaType = UrlDetector.getMediaType(
                                url, request.requestHeaders, request.method
                            )
                            if (mediaType != null && mediaType.name == Media.VIDEO) {
                                videoFind(url, request.requestHeaders)
                            }
                            // 检查是否在abp订阅中
                            val shouldBlock = adblockHolder.shouldAbpBlockRequest(myUrl, request)
                            if (AdblockHolder.AbpShouldBlockResult.BLOCK_LOAD == shouldBlock
                            ) {
                                // 返回一个空的资源，拦截广告请求
                                return WebResourceResponse("text/plain", "UTF-8", null)
                            }

                        }
                        // Returning the default lets the WebView fetch the resource normally.
                        return super.shouldInterceptRequest(view, request)
                    }

                }
                webViewClient = client
                // Each of these four hooks stops an ABP load that is in progress; the next
                // onPageStarted starts a fresh one.
                listener = object : HorizontalWebView.SimpleLoadListener() {
                    override fun loadUrl(url: String?) {
                        if (client.adblockHolder.isLoading) {
                            client.adblockHolder.stopAbpLoading()
                        }
                    }

                    override fun loadUrl(url: String?, additionalHttpHeaders: MutableMap<String, String>?) {
                        if (client.adblockHolder.isLoading) {
                            client.adblockHolder.stopAbpLoading()
                        }
                    }

                    override fun stopLoading() {
                        if (client.adblockHolder.isLoading) {
                            client.adblockHolder.stopAbpLoading()
                        }
                    }

                    override fun reload() {
                        if (client.adblockHolder.isLoading) {
                            client.adblockHolder.stopAbpLoading()
                        }
                    }
                }
                webChromeClient = object : WebChromeClient() {
                    override fun onReceivedTitle(view: WebView?, title: String?) {
                        if (!title.isNullOrEmpty()) {
                            // A non-empty title reaches the caller only when the launching intent
                            // has no "key" extra. Empty or null titles are never forwarded.
                            val key = activity.intent.getStringExtra("key")
                            if(key.isNullOrEmpty()){
                                updateTitle(title)
                            }
                        }
                        super.onReceivedTitle(view, title)
                    }

                    override fun onShowCustomView(
                        view: View,
                        callback: CustomViewCallback
                    ) {
                        // 如果返回true，则表示已经在BrowserActivity中处理了全屏，
                        // 反之则表示未处理，全屏容器实现交给系统，也就是直接调用super即可
                        if (activity.showCustomView(view, callback)) {
                            return
                        }
                        super.onShowCustomView(view, callback)
                    }

                    override fun onHideCustomView() {
                        activity.hideCustomView()
                    }

                    override fun onProgressChanged(view: WebView?, newProgress: Int) {
                        // This one-argument call resolves to the composable's onProgressChanged
                        // parameter, not to this two-argument override.
                        onProgressChanged(newProgress)
                        if (!StringUtil.hasBlockDom(view?.url)) {
                            // ABP scripts are injected on every progress change, not once per
                            // page, unless hasBlockDom reports the current URL.
                            client.adblockHolder.injectJsOnProgress()
                        }
                        super.onProgressChanged(view, newProgress)
                    }

                }

                // settings is the receiver inside this block. Names WebSettings lacks, such as
                // importantForAutofill, resolve to the WebView from the enclosing apply.
                with(settings) {
                    javaScriptEnabled = true //允许使用js
                    /**
                     * LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
                     * LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
                     * LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
                     * LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
                     */
                    builtInZoomControls = true;
                    setSupportZoom(true);
                    displayZoomControls = false;
                    javaScriptCanOpenWindowsAutomatically = true
                    allowFileAccess = true
                    // File URLs may be loaded, but scripts in them cannot reach other origins.
                    allowUniversalAccessFromFileURLs = false
                    defaultTextEncodingName = "UTF-8" //设置编码格式
                    loadWithOverviewMode = true; // 缩放至屏幕的大小
                    setUseWideViewPort(true);
                    setDomStorageEnabled(true)
                    setCacheMode(WebSettings.LOAD_DEFAULT)
                    setAllowContentAccess(true)
                    // CookieManager is process-wide, so this turns on cookies for every WebView in
                    // the app.
                    CookieManager.getInstance().setAcceptCookie(true);
                    setMinimumFontSize(10);
                    setTextZoom(100);
                    setJavaScriptCanOpenWindowsAutomatically(true);
                    setDefaultFixedFontSize(16);
                    setDefaultFontSize(16);
                    setDatabaseEnabled(true);
                    setGeolocationEnabled(true)
                    // The geolocation database is kept in the app's private "database" directory.
                    val dir = context.getDir("database", Context.MODE_PRIVATE).path
                    setGeolocationDatabasePath(dir)
                    // From API 26 autofill is requested on the WebView itself; older versions use
                    // the form-data saving setting instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        importantForAutofill= WebView.IMPORTANT_FOR_AUTOFILL_YES
                    }else{
                        setSaveFormData(true)
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Lets HTTPS pages load HTTP sub-resources on API 21 and above.
                        setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW)
                    }
                    layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                }
                // The first load starts inside the factory, before update receives the WebView.
                loadUrl(url)

            }
            update(webView)
            webView
        },

        )
}

/**
 * 弹出广告补刀的订阅信息
 */
fun setAdUrlSubscribe(activity: Context) {
    // Without a recorded update, each of the three info rows shows only its label and no value.
    val adUrlSubscribe = AdUrlSubscribe.getLastUpdate(activity)
    val lastCheckTime: String =
        if (adUrlSubscribe == null) "上次检查：" else "上次检查：" + AdUrlSubscribe.getLastCheckTime(
            activity
        )
    val tip1: String = if (adUrlSubscribe == null) "当前过滤网址条数：" else "当前过滤网址条数：" +
            AdUrlBlocker.instance().subscribeAdUrlsCount
    val tip2: String = if (adUrlSubscribe == null) "当前元素拦截条数：" else "当前元素拦截条数：" +
            AdUrlBlocker.instance().subscribeAdBlockRulesCount
    // Taps are routed by the item text, so the three info rows do nothing. Renaming an action
    // label requires changing the matching when branch.
    XPopup.Builder(activity)
        .borderRadius(DisplayUtil.dpToPx(activity, 24).toFloat())
        .asBottomList(
            "广告拦截订阅",
            arrayOf(
                "Adblock Plus 订阅管理",
                lastCheckTime,
                tip1,
                tip2,
                "立即刷新订阅规则",
                "自定义订阅地址"
            )
        ) { i, text ->
            when (text) {
                "自定义订阅地址" -> {
                    addAdSubRule(activity)
                }

                "立即刷新订阅规则" -> {
                    // The loading popup is dismissed in both callbacks. Each callback switches to
                    // the UI thread before touching it, and the toast goes to the current activity
                    // from ActivityManager rather than to the passed context.
                    val loadingPopupView =
                        XPopup.Builder(activity).asLoading("正在刷新订阅规则")
                    loadingPopupView.show()
                    AdUrlSubscribe.checkUpdateAsync(
                        activity,
                        object : SimpleActionListener {
                            override fun success(msg: String) {
                                ThreadTool.runOnUI {
                                    loadingPopupView.dismiss()
                                    ToastMgr.shortBottomCenter(
                                        ActivityManager.getInstance().getCurrentActivity(),
                                        "成功刷新订阅的规则"
                                    )
                                }
                            }

                            override fun failed(msg: String) {
                                ThreadTool.runOnUI {
                                    loadingPopupView.dismiss()
                                    ToastMgr.shortBottomCenter(
                                        ActivityManager.getInstance().getCurrentActivity(),
                                        "刷新失败：$msg"
                                    )
                                }
                            }
                        }
                    )
                }

                "Adblock Plus 订阅管理" -> {
                    // Opens the ABP subscription settings screen with the given context.
                    activity.startActivity(
                        Intent(
                            activity,
                            AdSettingsActivity::class.java
                        )
                    )
                }
            }
        }.show()
}

fun addAdSubRule(activity: Context) {
    // The input is prefilled with the saved subscription URL. On confirm the text must parse as a
    // SubscribeMsg with a non-empty urlV2, and only then is the raw text stored.
    val asInputConfirm = XPopup.Builder(activity)
        .borderRadius(DisplayUtil.dpToPx(activity, 24).toFloat())
        .asInputConfirm(
            "广告拦截订阅",
            "格式同嗅觉浏览器的订阅格式",
            AdUrlSubscribe.getSubscribeUrl(activity),
            "请输入订阅内容",
            OnInputConfirmListener { text ->
                if (text.isEmpty()) {
                    // Empty input stores the "no-subscribe" value instead of an empty one.
                    AdUrlSubscribe.updateSubscribeUrl(activity, "no-subscribe")
                    ToastMgr.shortBottomCenter(activity, "已取消订阅功能")
                } else {
                    var obj: SubscribeMsg?
                    try {
                        // Both a null parse result and a missing urlV2 are rejected with a toast,
                        // and nothing is saved.
                        obj = JSON.parseObject<SubscribeMsg?>(text, SubscribeMsg::class.java)
                        if (obj == null || TextUtils.isEmpty(obj.urlV2)) {
                            ToastMgr.shortBottomCenter(activity, "格式有误")
                            return@OnInputConfirmListener
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastMgr.shortBottomCenter(activity, "格式有误:" + e.message)
                        return@OnInputConfirmListener
                    }
                    AdUrlSubscribe.updateSubscribeUrl(activity, text)
                    ToastMgr.shortBottomCenter(activity, "订阅地址已保存")
                }
            },
            OnCancelListener {
                // The cancel button clears the stored subscription URL under the "subscribe" group
                // and reopens this dialog, so its prefill is read again after the clear.
                PreferenceMgr.put(
                    activity, "subscribe", "adUrlSubscribeUrl", ""
                )
                addAdSubRule(activity)
            }, 0
        )
    (asInputConfirm.cancelTextView).setText("示例")
    asInputConfirm.show()
}

/**
 * FLAG_FULLSCREEN is always set or cleared first. An insets controller, when one is available,
 * then hides or shows the system bars and the function returns. Only without a controller does it
 * fall back to systemUiVisibility.
 */
fun BrowserActivity.setStatusBarVisibility(visible: Boolean) {
    val apiVersion = Build.VERSION.SDK_INT
    val window = this.window
    if (!visible) {
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        val insetsController = getWindowInsetsController()
        if (insetsController != null) {
            insetsController.hide(WindowInsetsCompat.Type.systemBars())
            return
        }
    } else {
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val insetsController = getWindowInsetsController()
        if (insetsController != null) {
            insetsController.show(WindowInsetsCompat.Type.systemBars())
            return
        }
    }
    // 无法获取 insets 控制器时退回到 systemUiVisibility
    window.decorView.systemUiVisibility = if (!visible) {
        setSystemUiVisibility = window.decorView.systemUiVisibility
        (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    } else {
        setSystemUiVisibility
    }
}

/**
 * From API 30 the controller comes from the decor view and can be null. On older versions
 * WindowCompat builds one for the WebView, or for the decor view when there is no WebView.
 */
private fun BrowserActivity.getWindowInsetsController(): WindowInsetsControllerCompat? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        ViewCompat.getWindowInsetsController(window.decorView)
    } else {
        WindowCompat.getInsetsController(window, webView ?: window.decorView)
    }
}
