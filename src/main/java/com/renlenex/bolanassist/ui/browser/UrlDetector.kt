package com.renlenex.bolanassist.ui.browser

import com.renlenex.bolanassist.ui.view.Media

/**
 * Tells media requests apart by the extension of the url path (query and fragment ignored).
 */
object UrlDetector {
    private val videoExtensions = setOf("mp4", "m3u8", "flv", "webm", "mkv", "avi", "mov", "m4v", "3gp", "wmv", "rmvb")

    @JvmStatic
    fun getMediaType(url: String, headers: Map<String, String>?, method: String?): Media? {
        if (method != null && !method.equals("GET", true)) return null
        val path = url.substringBefore('#').substringBefore('?')
        if (!path.substringAfterLast('/').contains('.')) return null
        val ext = path.substringAfterLast('.').lowercase()
        return if (ext in videoExtensions) Media(Media.VIDEO) else null
    }
}
