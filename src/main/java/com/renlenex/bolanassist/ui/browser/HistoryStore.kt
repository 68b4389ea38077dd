/*
 * Stores browser history as a JSON array of History objects in history.json under the app root
 * directory. Add and remove both load the whole list through loadHistoryList, edit it in memory
 * and write it all back. Clear deletes the file instead. The list is ordered oldest first and
 * newest last.
 */
package com.renlenex.bolanassist.ui.browser

import android.content.Context
import com.alibaba.fastjson.JSON
import com.renlenex.bolanassist.utils.FileUtil
import com.renlenex.bolanassist.utils.ThreadTool
import com.renlenex.bolanassist.utils.UriUtils
import java.io.File

// Each read-modify-write of history.json holds this, so concurrent adds and deletes keep each
// other's changes.
private val historyLock = Any()

/**
 * Returns an empty mutable list when the file is missing or empty, or when reading or parsing
 * throws.
 */
fun loadHistoryList(context: Context): MutableList<History> {
    return try {
        val historyPath =
            UriUtils.getRootDir(context) + File.separator + "history.json"
        val historyFile = File(historyPath)
        if (historyFile.exists()) {
            val content = FileUtil.fileToString(historyPath)
            if (!content.isNullOrEmpty()) {
                return JSON.parseArray(content, History::class.java)
            }
        }
        mutableListOf()
    } catch (e: Exception) {
        e.printStackTrace()
        mutableListOf()
    }
}

/**
 * A null or empty url writes nothing; otherwise the work runs as a ThreadTool task, so the file
 * may not be updated yet when this returns.
 */
fun addHistory(context: Context, title: String, url: String?) {
    if (url.isNullOrEmpty()) {
        return
    }
    ThreadTool.executeNewTask {
        synchronized(historyLock) {
            val items = loadHistoryList(context)
            // Removing an earlier entry with the same url before appending moves a revisited page
            // to the end rather than storing it twice.
            for (item in items.withIndex()) {
                if (item.value.url == url) {
                    items.removeAt(item.index)
                    break
                }
            }
            val historyTitle: String
            if (title.isEmpty()) {
                historyTitle = url
            } else {
                historyTitle = title
            }
            val history = History(historyTitle, url)
            items.add(history)
            // Keep only the latest 100 entries
            if (items.size > 100) {
                items.removeAt(0)
            }
            val historyPath =
                UriUtils.getRootDir(context) + File.separator + "history.json"
            val jsonArrayString = JSON.toJSONString(items)
            FileUtil.stringToFile(jsonArrayString, historyPath)
        }
    }
}

/**
 * Runs on the caller's thread and rewrites the file even when no entry matches.
 */
fun removeHistory(context: Context, url: String){
    synchronized(historyLock) {
        val items = loadHistoryList(context)
        for (item in items.withIndex()) {
            if (item.value.url == url) {
                items.removeAt(item.index)
                break
            }
        }
        val historyPath =
            UriUtils.getRootDir(context) + File.separator + "history.json"
        val jsonArrayString = JSON.toJSONString(items)
        FileUtil.stringToFile(jsonArrayString, historyPath)
    }
}

fun clearHistory(context: Context){
    val historyPath =
        UriUtils.getRootDir(context) + File.separator + "history.json"
    synchronized(historyLock) { File(historyPath).delete() }
}
