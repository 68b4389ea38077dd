package com.renlenex.bolanassist.utils

import com.alibaba.fastjson.JSON
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * Url helpers for search rules of the form "url;method;charset;{headers}".
 */
object HttpParser {

    /** The text percent-encoded in the charset; null gives "". */
    @JvmStatic
    fun encodeUrl(text: String?, charset: String): String =
        if (text.isNullOrEmpty()) "" else URLEncoder.encode(text, charset)

    /** The percent-encoded text decoded in the charset, or the text itself when it can't be. */
    @JvmStatic
    fun decodeUrl(text: String, charset: String): String = try {
        URLDecoder.decode(text, charset)
    } catch (e: Exception) {
        text
    }

    /** The headers of the rule's "{...}" part, a JSON object, or null when it has none. */
    @JvmStatic
    fun getHeaders(ruleUrl: String): Map<String, String>? {
        val part = ruleUrl.split(";").firstOrNull { it.startsWith("{") && it.endsWith("}") } ?: return null
        return JSON.parseObject(part).mapValues { it.value.toString() }
    }
}
