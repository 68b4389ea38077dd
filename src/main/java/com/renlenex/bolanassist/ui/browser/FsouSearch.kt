/*
 * Builds a click action that loads fsoufsou (its home page for an empty key, otherwise a search
 * for the encoded key plus a fixed term) and stores "fsou" under "sou".
 */
package com.renlenex.bolanassist.ui.browser

import android.content.Context
import android.net.Uri
import com.renlenex.bolanassist.utils.PreferenceMgr

fun fsouSearch(context: Context, key: String, search: (String) -> Unit): () -> Unit = { search(if (key.isEmpty()) "https://fsoufsou.com" else "https://fsoufsou.com/search?q=${Uri.encode(key)}+磁力&tbn=all"); PreferenceMgr.put(context, "sou", "fsou") }
