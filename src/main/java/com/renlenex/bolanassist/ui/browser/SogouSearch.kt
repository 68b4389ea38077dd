/*
 * Builds a click action that loads mobile Sogou (its home page for an empty key, otherwise a
 * keyword search for the encoded key plus a fixed term) and stores "sogou" under "sou".
 */
package com.renlenex.bolanassist.ui.browser

import android.content.Context
import android.net.Uri
import com.renlenex.bolanassist.utils.PreferenceMgr

fun sogouSearch(context: Context, key: String, search: (String) -> Unit): () -> Unit = { search(if (key.isEmpty()) "https://m.sogou.com" else "https://m.sogou.com/web/searchList.jsp?keyword=${Uri.encode(key)} 磁力"); PreferenceMgr.put(context, "sou", "sogou") }
