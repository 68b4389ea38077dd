/*
 * Handles a picked video file. A non-null Uri first triggers emptyVideoDir, then the file goes
 * through loadFileByUri. Its callback starts the local web server, builds the video URL into
 * address, posts it with postUrlNow, and starts the foreground service.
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

class PlayViewFilePicked (private val context: Context, private val fileLoading: MutableState<Boolean>, private val address: MutableState<String>, private val scope: CoroutineScope, private val loadAddress: MutableState<String>) : (Uri?) -> Unit {
    override fun invoke(uri: Uri?) {
        if (uri != null) emptyVideoDir()
        loadFileByUri (context, uri, fileLoading, false, via@ { displayName, result ->
            // Get IP address
            val ip = IPUtils.getIP(App.instance())

            // Start WebServer
            WebServerManager.instance()
                .startServer(App.application, UriUtils.getRootDir(App.application))
            address.value =
                "http://" + ip + ":54321/video/" + UriUtils.encodeUrl(displayName)
            postUrlNow(scope, loadAddress.value, displayName, address.value, null)
            App.instance().startDlanForegroundService(context)
        })
    }
}
