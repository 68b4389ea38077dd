/*
 * MainActivity decides once per onCreate whether the stored "version" preference equals
 * SettingConfig.AppVersion, and shows either OnCreateContent or the ProtocolPopup consent dialog.
 * Agreeing stores the version and relaunches MainActivity in a cleared task, so the next onCreate
 * takes the content branch. Incoming links arrive either as the launch intent's "url" extra or as
 * an OnUrlChangeEvent posted through EventBus. Both paths end in dealUrl, which routes them by
 * prefix. HelpDialog and LocalNavController are small helpers for the composables.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.renlenex.bolanassist.App
import com.renlenex.bolanassist.R
import com.renlenex.bolanassist.ui.browser.BrowserActivity
import com.renlenex.bolanassist.ui.events.OnUrlChangeEvent
import com.renlenex.bolanassist.ui.player.VideoPlayerActivity
import com.renlenex.bolanassist.ui.settings.ProtocolActivity
import com.renlenex.bolanassist.ui.settings.SettingConfig
import com.renlenex.bolanassist.ui.theme.AppTheme
import com.renlenex.bolanassist.utils.PreferenceMgr
import com.renlenex.bolanassist.utils.UriUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The main screen: the consent dialog until the current protocol version is agreed to, then the
 * four tabs. Links from ResolveIntentActivity arrive as the "url" extra or as OnUrlChangeEvent.
 */
class MainActivity : ComponentActivity() {
    /**
     * Returns the activity itself, so intents started through it need no FLAG_ACTIVITY_NEW_TASK.
     */
    val context: Context
        get() = this

    /** Set by OnCreateContent, so a link can switch to the home tab. */
    var navController: NavHostController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The default 0 means a first run shows the popup, unless AppVersion is 0. A stored value
        // from an older AppVersion also fails the check and asks for consent again.
        val agreed = PreferenceMgr.getInt(context, "version", 0) == SettingConfig.AppVersion
        setContent {
            AppTheme {
                if (agreed) OnCreateContent() else ProtocolPopup()
            }
        }
        // The guard avoids a second registration of the same subscriber, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // This runs right after setContent, so navController may still be null here. In that case
        // a magnet-type link only records its address.
        intent.getStringExtra("url")?.let { dealUrl(it, intent.getStringExtra("title0")) }
    }

    override fun onDestroy() {
        // Unregistering drops the EventBus reference to this activity, so no events are delivered
        // after destruction.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * MAIN delivery makes startActivity and navigation run on the UI thread. No title is passed,
     * so file links from events are titled by their file name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUrlChange(event: OnUrlChangeEvent) {
        dealUrl(event.url)
    }

    /**
     * Web addresses open the browser; magnet, thunder, ed2k and ftp links go to the home tab's
     * magnet card, the way the home search box hands them on; files are played like the home tab's
     * downloaded files, titled by the sender or else by the file's name.
     */
    private fun dealUrl(url: String, title: String? = null) {
        // Prefixes are tested in order, and "http" also matches "https". A url matching no branch,
        // such as "mailto:x", is silently ignored.
        if (url.startsWith("http")) {
            startActivity(Intent(context, BrowserActivity::class.java).putExtra("url", url).putExtra("key", ""))
        } else if (url.startsWith("magnet:") || url.startsWith("thunder:") || url.startsWith("ed2k:") || url.startsWith("ftp:")) {
            // The address is set before navigating so the Magnet destination can read it. It stays
            // set even when navController is null.
            magnetMonitorAddress = url
            navController?.let { nav ->
                nav.navigate(Screen.Magnet.name) {
                    // Popping to the start destination with saved state, plus launchSingleTop and
                    // restoreState, switches tabs without stacking duplicate copies of them.
                    popUpTo(nav.graph.findStartDestination().id, PopUpToSaveState)
                    launchSingleTop = true
                    restoreState = true
                }
            }
        } else if (url.startsWith("file://") || url.startsWith("content://")) {
            // A null or empty sender title falls back to the name UriUtils derives from the parsed
            // Uri.
            startActivity(Intent(context, VideoPlayerActivity::class.java).putExtra("url", url)
                .putExtra("title", if (title.isNullOrEmpty()) UriUtils.getFileName(Uri.parse(url)) else title))
        }
    }
}

/**
 * Defaults to a NavHostController bound to the application context.
 */
val LocalNavController = staticCompositionLocalOf<NavHostController> {
    // This default is used only where no provider supplies a controller, and it is bound to the
    // application instance.
    NavHostController(App.instance())
}

@Composable
fun HelpDialog(helpShow: MutableState<Boolean>, text: String) {
    // The title is fixed, and the dialog gets the shared no-op action and the caller's visibility
    // state.
    SimpleDialog("使用说明", text, simpleDialogNoOp, helpShow)
}


@Composable
fun MainActivity.ProtocolPopup() {
    val context = LocalContext.current
    val name: String = context.getString(R.string.app_name)
    val message = "欢迎使用" + name + "，在您使用本软件之前，请您务必仔细阅读并同意我们的"
    val title = "《使用协议》"
    val privacy = "《隐私政策》"
    val and = "和"

    // The empty onDismissRequest keeps back presses and outside taps from closing the dialog, so
    // the user must agree or refuse. Refusing finishes the activity without saving anything.
    // Agreeing saves the version and restarts with CLEAR_TASK and no transition animation.
    AlertDialog(
        onDismissRequest = { },
        confirmButton = {
            TextButton(
                onClick = {
                    PreferenceMgr.put(context, "version", SettingConfig.AppVersion)
                    val i = Intent(context, MainActivity::class.java)
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(i)
                    overridePendingTransition(0, 0)
                    finish()
                }) { Text("同意") }
        },
        dismissButton = { Button(onClick = { finish() }) { Text("拒绝") } },
        title = { Text("确认新协议") },
        text = {
            val annotatedString = buildAnnotatedString {
                // Appends must stay in the order message, title, and, privacy, because the
                // annotation offsets below are computed from those lengths.
                append(message)
                withStyle(
                    SpanStyle(
                        color = Color(0xFF006C50),
                        textDecoration = TextDecoration.Underline,
                    )
                ) {
                    append(title)
                }
                append(and)
                withStyle(
                    SpanStyle(
                        color = Color(0xFF006C50),
                        textDecoration = TextDecoration.Underline,
                    )
                ) {
                    append(privacy)
                }
                // For a message of length m, the title (6 chars) spans m to m+6. The conjunction
                // adds 1 char, so the privacy range runs from m+7 to the builder's length, m+13.
                addStringAnnotation(
                    tag = "URL",
                    annotation = "hiker://a", // just a tag
                    start = message.length,
                    end = message.length + title.length
                )
                addStringAnnotation(
                    tag = "URL",
                    annotation = "hiker://b", // just a tag
                    start = (message + title + and).length,
                    end = length
                )
            }
            ClickableText(
                text = annotatedString,
                style = TextStyle(fontSize = 16.sp),
                onClick = { offset ->
                    // We check if there is an *URL* annotation attached to the text
                    // at the clicked position
                    annotatedString.getStringAnnotations(
                        tag = "URL",
                        start = offset,
                        end = offset
                    ).firstOrNull()?.let { stringAnnotation ->
                        var privacy = stringAnnotation.item == "hiker://b"
                        // This is reached only when the tap offset lies inside one of the two
                        // annotated ranges. The extra is true for the second link and false for
                        // the first.
                        val i = Intent(context, ProtocolActivity::class.java)
                        i.putExtra("privacy", privacy)
                        context.startActivity(i)
                    }
                }
            )

        }
    )

}
