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
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BrowserActivity : ComponentActivity() {
    var webView: WebView? = null
    var customView: View? = null
    var customViewCallback: CustomViewCallback? = null
    var fullscreenContainer: FullscreenHolder? = null
    var setSystemUiVisibility = -1
    private var globalLoadingView: LoadingPopupView? = null

    private var isOnPause = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // AdUrlSubscribe check
        try { AdUrlSubscribe.checkUpdateAsync(this, null) } catch (e: Exception) { e.printStackTrace() }

        // Back first leaves fullscreen video, then walks page history, and finishes only when
        // neither applies.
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
                BrowserScreen(this)
            }
        }
    }

    internal val context: Context
        get() = this
    private val activity: Activity
        get() = this@BrowserActivity
    internal val browserActivity: BrowserActivity
        get() = this@BrowserActivity

    /**
     * Builds the intent from the tracked current activity, which may differ from this one.
     */
    internal fun playVideo(mediaResult: DetectedMediaResult) {
        val url = mediaResult.url
        val i = Intent(ActivityManager.getInstance().currentActivity, VideoPlayerActivity::class.java)
        
        // Pass title
        i.putExtra("title", webView?.title ?: url)
        i.putExtra("url", url)
        
        // Headers go as a JSON string; the extra is absent when none were detected.
        if (mediaResult.headers != null) {
             i.putExtra("headers", JSON.toJSONString(
                PlayerChooser.getHeaderMap(mediaResult.headers, webView?.url, url)
            ))
        }

        ActivityManager.getInstance().currentActivity.startActivity(i)
    }

    fun hideCustomView() {
        if (isFinishing || customView == null) return
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setStatusBarVisibility(activity, true)
        val decor = (window.decorView as FrameLayout)
        decor.removeView(fullscreenContainer)
        fullscreenContainer = null
        // Cleared before the callback so a hide call made from inside it stops at the guard.
        customView = null
        customViewCallback?.onCustomViewHidden()
        webView?.visibility = View.VISIBLE
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    // Returns false when the fullscreen view was shown, true when it was rejected
    fun showCustomView(view: View, callback: CustomViewCallback): Boolean {
        if (isFinishing) {
            callback.onCustomViewHidden()
            return true
        }
        if (customView != null) {
            callback.onCustomViewHidden()
            // customView is non-null here, so this always reports rejection.
            return customView != null
        }
        // Fullscreen content sits in a holder laid over the decor view, filling it both ways (-1
        // is MATCH_PARENT).
        val decor = (window.decorView as FrameLayout)
        fullscreenContainer = FullscreenHolder(this.context)
        fullscreenContainer!!.addView(view, FrameLayout.LayoutParams(-1, -1))
        decor.addView(fullscreenContainer, FrameLayout.LayoutParams(-1, -1))
        customView = view
        customViewCallback = callback
        webView?.visibility = View.INVISIBLE
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setStatusBarVisibility(activity, false)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        return false
    }

    override fun onPause() {
        super.onPause()
        // Checked by onLoading so popups are not shown while paused.
        isOnPause = true
        webView?.onPause()
        SettingConfig.saveAdblockPlusCount(this.context)
    }

    override fun onResume() {
        super.onResume()
        isOnPause = false
        webView?.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.destroy()
        // Saved on both pause and destroy, so the count is written on either exit.
        SettingConfig.saveAdblockPlusCount(this.context)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoading(event: LoadingEvent) {
        // Events arriving while paused are ignored, hide requests included.
        if (this.isOnPause) return
        if (event.isShow) {
            // A popup still on screen is reused and only retitled; otherwise a new one is built.
            if (globalLoadingView == null || !globalLoadingView!!.isShow) {
                globalLoadingView = XPopup.Builder(context)
                    .asLoading(event.text)
                globalLoadingView?.show()
            } else globalLoadingView?.setTitle(event.text)
        } else {
            globalLoadingView?.dismiss()
            globalLoadingView = null
        }
    }
}
