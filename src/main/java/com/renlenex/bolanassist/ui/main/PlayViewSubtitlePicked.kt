/*
 * Handles a picked subtitle file by loading it through loadFileByUri with the flag set to true,
 * then serving it from the same web server and URL scheme as videos. Unlike video picks,
 * emptyVideoDir is not called.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.renlenex.bolanassist.App
import com.renlenex.bolanassist.utils.IPUtils
import com.renlenex.bolanassist.utils.UriUtils
import com.renlenex.bolanassist.webserver.WebServerManager
import kotlinx.coroutines.CoroutineScope

class PlayViewSubtitlePicked (private val context: Context, private val fileLoading: MutableState<Boolean>, private val scope: CoroutineScope, private val loadAddress: MutableState<String>) : (Uri?) -> Unit {
    override fun invoke(subtitleUri: Uri?) {
        loadFileByUri (context, subtitleUri, fileLoading, true, via@ { displayName, result ->
            // Get IP address
            val ip = IPUtils.getIP(App.instance())

            // Start WebServer
            WebServerManager.instance()
                .startServer(App.application, UriUtils.getRootDir(App.application))
            val subtitleUrl = "http://" + ip + ":54321/video/" + UriUtils.encodeUrl(displayName)
            // The video name and URL are null, so only the subtitle URL is posted and address is
            // left unchanged.
            postUrlNow(scope, loadAddress.value, null, null, subtitleUrl)
        })
    }
}
