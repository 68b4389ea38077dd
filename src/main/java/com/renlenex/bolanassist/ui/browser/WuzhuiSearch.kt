/*
 * Builds a click action that loads Wuzhuiso's search page (with no query for an empty key,
 * otherwise a query of the encoded key plus a fixed term) and stores "wuzhui" under "sou".
 */
package com.renlenex.bolanassist.ui.browser

import android.content.Context
import android.net.Uri
import com.renlenex.bolanassist.utils.PreferenceMgr

fun wuzhuiSearch(context: Context, key: String, search: (String) -> Unit): () -> Unit = { search(if (key.isEmpty()) "https://www.wuzhuiso.com/s?ie=utf-8&fr=none" else "https://www.wuzhuiso.com/s?ie=utf-8&fr=none&q=${Uri.encode(key)} 磁力"); PreferenceMgr.put(context, "sou", "wuzhui") }
