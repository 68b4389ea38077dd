/*
 * Fetches a search page for a keyword as a SearchRuleDTO describes, then pulls titles, links,
 * sizes and times out of it, either from JSON through JsonPath or from HTML through CommonParser
 * rules. It can also follow a detail page to one or more playable links. The rule's url is a
 * ';'-separated recipe (address, then method or charset, then charset), which
 * parseSearchUrlForHtml turns into a get or post call over the shared okHttpClient. search and
 * getDetail do blocking network I/O; searchAsync and getDetailAsync run them on the IO dispatcher
 * and hand the result to the callback on Main.
 */
package com.renlenex.bolanassist.service.parser

import android.text.TextUtils
import android.util.Base64
import com.renlenex.bolanassist.service.model.DetailResultDTO
import com.renlenex.bolanassist.service.model.SearchResultDTO
import com.renlenex.bolanassist.service.model.SearchRuleDTO
import com.renlenex.bolanassist.utils.HttpParser
import com.renlenex.bolanassist.utils.StringUtil
import com.nfeld.jsonpathkt.kotlinx.resolvePathAsStringOrNull
import com.nfeld.jsonpathkt.kotlinx.resolvePathOrNull
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Stays null until the first hasFilterWords call decodes the word list into it. Access isn't
 * synchronized, so concurrent first calls may each build an equal array.
 */
private var filterWords: Array<String>? = null

/**
 * Connect, read and write each time out after 10 seconds; a stalled site surfaces as an
 * IOException, which the async wrappers turn into an empty or null result.
 */
val okHttpClient: OkHttpClient = OkHttpClient.Builder()
    .readTimeout(10000, TimeUnit.MILLISECONDS)
    .writeTimeout(10000, TimeUnit.MILLISECONDS)
    .connectTimeout(10000, TimeUnit.MILLISECONDS)
    .build()

/**
 * 异步搜索
 * @param ruleDTO 搜索规则
 * @param key 搜索关键字
 * @param callback 回调，在主线程执行
 */
fun searchAsync(
    scope: CoroutineScope = GlobalScope,
    ruleDTO: SearchRuleDTO,
    key: String,
    callback: (results: List<SearchResultDTO>) -> Unit
) {
    // Any exception, including JSON cast or parse errors, becomes an empty list, so the callback
    // cannot tell "no matches" from a failed request.
    scope.launch(Dispatchers.IO) {
        try {
            val results = search(ruleDTO, key)
            withContext(Dispatchers.Main) {
                callback(results)
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                callback(ArrayList())
            }
        }
    }
}

/**
 * 异步获取播放组
 * @param ruleDTO 搜索规则
 * @param url 详情页地址
 * @param callback 回调，在主线程执行
 */
fun getDetailAsync(
    scope: CoroutineScope = GlobalScope,
    ruleDTO: SearchRuleDTO,
    url: String?,
    callback: (results: List<DetailResultDTO>?) -> Unit
) {
    // Failure is reported as null; getDetail itself never returns null, so null here always means
    // an exception.
    scope.launch(Dispatchers.IO) {
        try {
            val results = getDetail(ruleDTO, url)
            withContext(Dispatchers.Main) {
                callback(results)
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                callback(null)
            }
        }
    }
}

/**
 * 搜索
 * @param ruleDTO 搜索规则
 * @param key 搜索关键字
 */
@Throws(IOException::class)
suspend fun search(ruleDTO: SearchRuleDTO, key: String): List<SearchResultDTO> {
    val results = ArrayList<SearchResultDTO>()
    // With no rule url no request is made.
    if (ruleDTO.url.isNullOrEmpty()) return results

    //将过滤链接变量获取出来
    val ss = replaceKey(ruleDTO.url!!, key).split(";")
    // The raw rule url is passed because parseSearchUrlForHtml does its own substitution with the
    // URL-encoded keyword; ss[0] above only serves as the base for resolving relative links in the
    // DOM branch.
    val html = parseSearchUrlForHtml(key, ruleDTO.url!!)
    if (html.isNullOrEmpty()) return results

    // A title rule starting with "$." switches every field rule (title, href, size, time) to
    // JsonPath expressions that must resolve to parallel arrays.
    val jPath = ruleDTO.title
    //判断是否json格式
    if (!jPath.isNullOrEmpty() && jPath.startsWith("$.")) {
        val jsonElement = Json.parseToJsonElement(html)
        // A path that resolves to something other than an array throws ClassCastException, which
        // aborts the whole search.
        val titles = jsonElement.resolvePathOrNull(jPath) as JsonArray?
        if (titles.isNullOrEmpty()) return results
        // href is required in JSON mode. Titles and links must have equal length, otherwise
        // nothing is returned: 10 titles with 9 links gives an empty list.
        val hrefs = jsonElement.resolvePathOrNull(ruleDTO.href!!) as JsonArray?
        if (hrefs.isNullOrEmpty() || hrefs.size!=titles.size) return results

        // size and time are optional and may resolve to arrays shorter than titles; the index
        // checks below cover that.
        val size = if (ruleDTO.size.isNullOrEmpty()) null else jsonElement.resolvePathOrNull(ruleDTO.size!!) as JsonArray?
        val time = if (ruleDTO.time.isNullOrEmpty()) null else jsonElement.resolvePathOrNull(ruleDTO.time!!) as JsonArray?
        for ((index, element) in titles.withIndex()) {
            val result = SearchResultDTO()
            // There is no per-item try in this branch, so one non-primitive entry aborts the
            // search, unlike the DOM branch.
            result.title = fixText((element as JsonPrimitive).content)
            // Skipping a filtered title still advances index, so hrefs, size and time stay aligned
            // with titles.
            if(hasFilterWords(result.title)) continue
            result.url = fixUrl((hrefs[index] as JsonPrimitive).content)
            //防止大小、时间为空数组造成的异常问题
            if (size != null && index < size.size) {
                // With 5 titles and 3 sizes, items 3 and 4 keep their default size.
                result.size = (size[index] as JsonPrimitive).content
            }
            if (time != null && index < time.size) {
                result.time = (time[index] as JsonPrimitive).content
            }
            results.add(result)
        }
        return results
    }
    // The list rule selects repeated elements; title, href, size and time are then evaluated
    // relative to each one. The list rule must be set.
    for (element in CommonParser.parseDomForList(html, ruleDTO.list!!)) {
        // The per-element try means a malformed item is logged and skipped without losing the
        // rest.
        try {
            val result = SearchResultDTO()
            val title = CommonParser.parseDomForUrl(element, ruleDTO.title!!, "")
            if (title.isNullOrEmpty()) continue
            // The link is resolved against the substituted search address. Unlike the JSON branch,
            // neither fixText nor fixUrl is applied here.
            val hrefUrl = CommonParser.parseDomForUrl(element, ruleDTO.href!!, ss[0])
            if (hrefUrl.isNullOrEmpty()) continue
            result.title = title
            result.url = hrefUrl
            if(hasFilterWords(title)) continue
            try {
                //大小与时间允许解析错误
               val size = if (ruleDTO.size.isNullOrEmpty()) "" else CommonParser.parseDomForUrl(element, ruleDTO.size!!, "")
                val time = if (ruleDTO.time.isNullOrEmpty()) "" else CommonParser.parseDomForUrl(element, ruleDTO.time!!, "")
                result.size = size
                result.time = time
            }catch (e: Exception){
                e.printStackTrace()
            }
            results.add(result)
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }
    return results
}

/**
 * 获取播放组
 * @param ruleDTO 搜索规则
 * @param url 详情页地址
 */
@Throws(IOException::class)
suspend fun getDetail(ruleDTO: SearchRuleDTO, url: String?): List<DetailResultDTO> {
    // Early exits return a single-entry list wrapping the given url instead of an empty list.
    if (url.isNullOrEmpty()) return mutableListOf(DetailResultDTO(url))
    // A url that isn't http(s), such as a bare hash, or a rule without hrefNext, is treated as
    // already playable; fixUrl wraps a bare hash as a magnet link.
    if (!url.startsWith("http") || ruleDTO.hrefNext.isNullOrEmpty()) return mutableListOf(
        DetailResultDTO(
            fixUrl(url)
        )
    )

    //获取到列表链接 必须存在
    var hrefUrl = url
    // Appends the rule url's segments after the first ';' (joined by StringUtil.arrayToString) to
    // the detail url, so the detail page is requested with the same method and charset options as
    // the search.
    if (ruleDTO.url != null && ruleDTO.url!!.contains(";") && !url.contains(";")) {
        hrefUrl += ";" + StringUtil.arrayToString(
            ruleDTO.url!!.split(";").toTypedArray(),
            1,
            ";"
        )
    }
    // An empty keyword is passed because the detail url carries no placeholder to fill.
    val html = parseSearchUrlForHtml("", hrefUrl)
    // A failed fetch returns the original url, not passed through fixUrl.
    if (html.isNullOrEmpty()) return mutableListOf(DetailResultDTO(url))
    // Without ';', hrefNext locates a single next-hop link.
    if (!ruleDTO.hrefNext!!.contains(";")) { //单地址 需要转为绝对链接
        // With an empty list rule this falls into the JSON branch whatever the form of hrefNext.
        if (!ruleDTO.list.isNullOrEmpty() && ruleDTO.hrefNext?.startsWith("$.") != true) {
            //非json解析
            var nextUrl = CommonParser.parseDomForUrl(html, ruleDTO.hrefNext!!, url)
            if (nextUrl.isNullOrEmpty()) {
                return mutableListOf(DetailResultDTO(fixUrl(url)))
            }
            nextUrl = fixUrl(nextUrl)
            return mutableListOf(DetailResultDTO(nextUrl))
        } else {
            //json解析
            val jsonElement = Json.parseToJsonElement(html)
            // A missing path yields null, which falls back to the detail url itself.
            var nextUrl = jsonElement.resolvePathAsStringOrNull(ruleDTO.hrefNext!!)
            //无下级链接 返回本身
            if (nextUrl.isNullOrEmpty()) {
                return mutableListOf(DetailResultDTO(fixUrl(url)))
            }
            nextUrl = fixUrl(nextUrl)
            return mutableListOf(DetailResultDTO(nextUrl))
        }
    } else { //带多个xpath，取名称与链接，进入二级页面，需要转为绝对链接
        // The JSON form is "titlesPath;linksPath"; the DOM form is "list;title;link".
        val rules = ruleDTO.hrefNext!!.split(";")
        // A DOM list rule needs its three parts (list;title;link), JSON needs two.
        if (rules.size < 2 || (!ruleDTO.hrefNext!!.startsWith("$") && rules.size < 3)) { //非列表规则并返回url
            return mutableListOf(DetailResultDTO(fixUrl(url)))
        }
        val results = ArrayList<DetailResultDTO>()
        // This check uses "$" while the single-rule and search paths use "$.".
        if (ruleDTO.hrefNext!!.startsWith("$")) {
            //json格式
            val jsonElement = Json.parseToJsonElement(html)
            val titles = jsonElement.resolvePathOrNull(rules[0]) as JsonArray?
            if (titles.isNullOrEmpty()) return results
            val hrefUrls = jsonElement.resolvePathOrNull(rules[1]) as JsonArray?
            if (hrefUrls.isNullOrEmpty() || hrefUrls.size != titles.size) return results
            for ((index, element) in titles.withIndex()) {
                val result = DetailResultDTO()
                result.title = fixText(((element as JsonPrimitive)).content)
                result.url = fixUrl(((hrefUrls[index] as JsonPrimitive)).content)
                results.add(result)
            }
        } else {
            // Each element is handled in its own try, so a bad entry is skipped without losing the
            // rest.
            for (element in CommonParser.parseDomForList(html, rules[0])) {
                try {
                    val result = DetailResultDTO()
                    val title = CommonParser.parseDomForUrl(element, rules[1], "")
                    if (title.isNullOrEmpty()) continue
                    // Relative links resolve against the detail url and are then passed through
                    // fixUrl.
                    val hrefUrl = CommonParser.parseDomForUrl(element, rules[2], url)
                    if (hrefUrl.isNullOrEmpty()) continue
                    result.title = title
                    result.url = fixUrl(hrefUrl)
                    results.add(result)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return results
    }
}

/**
 * Strips one pair of surrounding double quotes, then URL-decodes text holding at least five '%'.
 * "%E4%BD%A0%E5%A5%BD" splits into 7 parts and is decoded, while "a%b%c" splits into 3 and is
 * kept.
 */
private fun fixText(text: String): String {
    var fixed = text
    if (fixed.isEmpty()) return fixed
    if (fixed.startsWith("\"") && fixed.endsWith("\"")) {
        fixed = fixed.substring(1, fixed.length - 1)
    }
    //js直接赋值的结果 需要转码一次xx%xx%xx%xx%
    if (fixed.split("%").size > 5) {
        fixed = HttpParser.decodeUrl(fixed, "UTF-8")
    }
    return fixed
}

private fun fixUrl(url: String): String {
    if (url.isEmpty()) return url
    //如果是纯hash值
    if (!url.contains(":") && !url.contains("?") && !url.contains("/")) {
        return "magnet:?xt=urn:btih:$url"
    }
    return url
}

/**
 * 按规则解析网址并请求网页内容
 */
@Throws(IOException::class)
fun parseSearchUrlForHtml(wd: String?, sourceUrl: String): String? {
    //url格式：地址;urlcode
    val ss = sourceUrl.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    // Trailing empty parts are dropped, so "addr;" counts as one part. A single part means a plain
    // UTF-8 GET with no headers.
    if (ss.size == 1) { //本身就是一个全新的url地址
        val urlcode = HttpParser.encodeUrl(wd, "UTF-8")
        ss[0] = replaceKey(ss[0], urlcode)
        return get(ss[0], null, null)
    }
    if (ss.size == 2) {
        // "get" or "*" sends a GET with the headers HttpParser.getHeaders derives from the full
        // source string.
        if ("get".equals(ss[1], ignoreCase = true) || "*" == ss[1]) {
            val urlcode = HttpParser.encodeUrl(wd, "UTF-8")
            ss[0] = replaceKey(ss[0], urlcode)
            return get(ss[0], null, HttpParser.getHeaders(sourceUrl))
        }
        // The substituted address is split by StringUtil.splitUrlByQuestionMark: the first piece
        // is the POST target, and the second, if present, is split on '&' into form fields.
        if ("post".equals(ss[1], ignoreCase = true)) {
            val urlcode = HttpParser.encodeUrl(wd, "UTF-8")
            ss[0] = replaceKey(ss[0], urlcode)
            val s = StringUtil.splitUrlByQuestionMark(ss[0])
            val pairs =
                if (s.size > 1) s[1].split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray() else arrayOf()
            val params: MutableMap<String, String> = LinkedHashMap()
            for (pair in pairs) {
                if (!TextUtils.isEmpty(pair)) {
                    // A value containing '=' is rebuilt from the remaining pieces. "k=" splits
                    // into just ["k"] and is skipped.
                    val pPair = pair.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    //如果参数异常 跳过
                    if (pPair.size < 2) continue
                    params[pPair[0]] = StringUtil.arrayToString(pPair, 1, "=")
                }
            }
            return post(s[0], null, HttpParser.getHeaders(sourceUrl), params)
        }
        // A second part wrapped in braces is treated as the utf-8 charset; any other value is
        // taken as a charset name, used both to encode the keyword and to decode the response.
        if (ss[1].startsWith("{") && ss[1].endsWith("}")) ss[1] = "utf-8"
        val urlcode = HttpParser.encodeUrl(wd, ss[1])
        ss[0] = replaceKey(ss[0], urlcode)
        return get(ss[0], ss[1], HttpParser.getHeaders(sourceUrl))
    }

    // Three or more parts read as address;method;charset; any parts past the third are ignored
    // here.
    var urlcode = HttpParser.encodeUrl(wd, ss[2])
    if ("post".equals(ss[1], ignoreCase = true)) {
        // For a POST with a non-UTF-8 charset, the encoded keyword is decoded back before
        // substitution, so the form value holds the decoded text.
        if (StringUtil.isNotEmpty(ss[2]) && !"utf-8".equals(ss[2], ignoreCase = true)) {
            urlcode = HttpParser.decodeUrl(urlcode, ss[2])
        }
        ss[0] = replaceKey(ss[0], urlcode)
        val s = StringUtil.splitUrlByQuestionMark(ss[0])
        val pairs =
            if (s.size > 1) s[1].split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray() else arrayOf()
        val params: MutableMap<String, String> = LinkedHashMap()
        for (pair in pairs) {
            if (!TextUtils.isEmpty(pair)) {
                val pPair = pair.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                //如果参数异常 跳过
                if (pPair.size < 2) continue
                params[pPair[0]] = StringUtil.arrayToString(pPair, 1, "=")
            }
        }
        return post(s[0], ss[2], HttpParser.getHeaders(sourceUrl), params)
    } else {
        ss[0] = replaceKey(ss[0], urlcode)
        return get(ss[0], ss[2], HttpParser.getHeaders(sourceUrl))
    }
}

/**
 * A "%%" placeholder takes priority: if one is present, any "**" is left untouched. The url is
 * returned unchanged when CommonParser.isEmpty reports either argument empty.
 */
private fun replaceKey(url: String, urlcode: String): String {
    var replaced = url
    //将搜索关键字替换成编码后的urlcode
    if (!CommonParser.isEmpty(url) && !CommonParser.isEmpty(urlcode)) {
        if (replaced.contains("%%")) { //%某某某%
            replaced = replaced.replace("%%", urlcode)
        } else replaced = replaced.replace("**", urlcode)
    }
    return replaced
}

/**
 * Synchronous. The status code is not checked, so an error page's body is returned and parsed like
 * any other.
 */
@Throws(IOException::class)
fun get(url: String, code: String?, headers: Map<String, String>?): String? {
    val builder: Request.Builder = Request.Builder().url(url)
    if (headers != null) {
        for (key in headers.keys) {
            builder.header(key, headers[key]!!)
        }
    }
    val response = okHttpClient.newCall(builder.build()).execute()
    // Without a charset, or with UTF-8, OkHttp's string() decodes the body. Otherwise the raw
    // bytes are decoded with the named charset, and Charset.forName throws for an unknown name.
    if (code.isNullOrEmpty() || "UTF-8" == code.uppercase()) {
        return response.body?.string()
    }
    var bodyBytes = ByteArray(0)
    if (response.body != null) {
        try {
            bodyBytes = response.body?.bytes() ?: ByteArray(0)
        } catch (e: IOException) {
            e.printStackTrace()
            return ""
        }
    }
    return String(bytes = bodyBytes, charset = Charset.forName(code))
}

@Throws(IOException::class)
fun post(
    url: String,
    code: String?,
    headers: Map<String, String>?,
    params: Map<String, String>?
): String? {
    val formBuilder = FormBody.Builder()
    if (params != null) {
        for (key in params.keys) {
            // addEncoded keeps the already URL-encoded keyword from being encoded a second time.
            formBuilder.addEncoded(key, params[key]!!)
        }
    }
    val builder = Request.Builder().url(url)
        .post(formBuilder.build())
    if (headers != null) {
        for (key in headers.keys) {
            builder.header(key, headers[key]!!)
        }
    }
    //同步请求
    val response = okHttpClient.newCall(builder.build()).execute()
    if (code.isNullOrEmpty() || "UTF-8" == code.uppercase()) {
        return response.body?.string()
    }
    var bodyBytes = ByteArray(0)
    if (response.body != null) {
        try {
            bodyBytes = response.body?.bytes() ?: ByteArray(0)
        } catch (e: IOException) {
            e.printStackTrace()
            return ""
        }
    }
    return String(bytes = bodyBytes, charset = Charset.forName(code))
}

//是否包含屏蔽词
private val encodedFilterWords = arrayOf("5oCn55i+", "U+e6pw==", "5YG35ouN", "5peg56CB", "5pyJ56CB","5Y+j54iG",
    "5Lym55CG", "5ZWq5ZWq", "57qm54Ku", "5bCR5aaH", "57+Y6IeA","5ZG75ZCf",
    "5Y+M6aOe", "5ae/5Yq/", "5oOF6Imy", "5aWz5LyY", "5Lq65aa7","5oCn54ix",
    "5Lmx5Lym", "5by65aW4", "576O5Lmz", "5peg5aWX", "6KO46IGK","5auW5ai8",
    "6aqa6YC8", "57K+5ray", "5aSn6IO4", "6IO45aSn", "57KJ56m0","5YWo6KO4",
    "5rer5Y+r", "5ZCf5Y+r", "6auY5r2u","5aup56m0", "5bGB55y8", "5rer6I2h",
    "5rer5rC0", "6bih5be0")
/**
 * Null or empty text counts as filtered, so results without a title are always dropped. Matching
 * is a case-sensitive substring test against the word list, which is Base64-decoded to UTF-8 once
 * and cached.
 */
fun hasFilterWords(text: String?):Boolean{
    if(text.isNullOrEmpty()) return true
    if (filterWords == null) {
        filterWords = encodedFilterWords.map { word ->
            //Base64 解码为 UTF-8 文本
            String(bytes = Base64.decode(word, Base64.NO_WRAP), charset = Charsets.UTF_8)
        }.toTypedArray()
    }
    if (filterWords!!.any { text.contains(it) }) {
        return true
    }
    return false
}
