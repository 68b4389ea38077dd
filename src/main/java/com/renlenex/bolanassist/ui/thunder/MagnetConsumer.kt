/*
 * Callback that receives a URL, a name and a list of torrent file entries.
 */
package com.renlenex.bolanassist.ui.thunder

import com.xunlei.downloadlib.parameter.TorrentFileInfo

import java.util.ArrayList

interface MagnetConsumer {
    fun consume(url: String, name: String, files: ArrayList<TorrentFileInfo>)
}
