/*
 * Keeps browser bookmarks as a JSON array in bookmarks.json under the app's root directory. Each
 * change reloads the whole list, edits it in memory and rewrites the file. Clearing deletes the
 * file, so the next load returns an empty list.
 */
package com.renlenex.bolanassist.ui.browser

import android.content.Context

import com.alibaba.fastjson.JSON
import com.renlenex.bolanassist.utils.FileUtil
import com.renlenex.bolanassist.utils.UriUtils

import java.io.File

/**
 * Returns an empty list when the file is missing, empty or fails to parse; errors are printed, not
 * thrown.
 */
fun loadBookmarks(context: Context): MutableList<Bookmark> {
    try {
        val filePath = UriUtils.getRootDir(context) + File.separator + "bookmarks.json"
        if (File(filePath).exists()) {
            val content: String? = FileUtil.fileToString(filePath)
            if (!content.isNullOrEmpty()) {
                return JSON.parseArray(content, Bookmark::class.java)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return mutableListOf()
}

fun addBookmark(context: Context, title: String, url: String) {
    if (url.isEmpty()) return
    val list = loadBookmarks(context)
    // remove existing with same url
    for (i in list.indices) {
        // The break stops at the first match, so removeAt never shifts indices still being looped
        // over.
        if (list[i].url == url) { list.removeAt(i); break }
    }
    // Re-adding a saved url moves it to the end; an empty title falls back to the url.
    list.add(Bookmark(title = title.ifEmpty { url }, url = url))
    val filePath = UriUtils.getRootDir(context) + File.separator + "bookmarks.json"
    FileUtil.stringToFile(JSON.toJSONString(list), filePath)
}

fun removeBookmark(context: Context, url: String) {
    val list = loadBookmarks(context)
    for (i in list.indices) {
        if (list[i].url == url) { list.removeAt(i); break }
    }
    val filePath = UriUtils.getRootDir(context) + File.separator + "bookmarks.json"
    FileUtil.stringToFile(JSON.toJSONString(list), filePath)
}

fun clearBookmark(context: Context) {
    val filePath = UriUtils.getRootDir(context) + File.separator + "bookmarks.json"
    File(filePath).delete()
}
