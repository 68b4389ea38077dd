/*
 * Builds a click action that loads Bing (its home page for an empty key, otherwise a search for
 * the encoded key plus a fixed term) and stores "bing" under "sou".
 */
package com.renlenex.bolanassist.ui.browser

import android.content.Context
import android.net.Uri
import com.renlenex.bolanassist.utils.PreferenceMgr

fun bingSearch(context: Context, key: String, search: (String) -> Unit): () -> Unit = { search(if (key.isEmpty()) "https://cn.bing.com" else "https://cn.bing.com/search?q=${Uri.encode(key)} 磁力"); PreferenceMgr.put(context, "sou", "bing") }
