/*
 * Runs SearchRuleDTO rules through searchAsync and getDetailAsync against a local HttpServer, then
 * checks two things: what reached the server and what came back. Each handler records its request
 * in seen. Then search or detail blocks on the callback through await, and the test compares the
 * recorded request line and the parsed titles, urls and sizes. The server binds a free port before
 * every test and is stopped after it, so base differs from test to test.
 */
package com.renlenex.bolanassist.service.parser

import android.os.Looper
import com.renlenex.bolanassist.service.model.DetailResultDTO
import com.renlenex.bolanassist.service.model.SearchResultDTO
import com.renlenex.bolanassist.service.model.SearchRuleDTO
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.GlobalScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.net.URLEncoder

/** Search rules run through searchAsync / getDetailAsync against pages served on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SearchParserTest {
    private lateinit var server: HttpServer
    private lateinit var base: String
    /**
     * Maps each context path to the last request it got, as method, raw query, X-Token header and
     * body joined by spaces. A later request to the same path overwrites the entry, and the POST
     * check relies on that.
     */
    private val seen = mutableMapOf<String, String>()

    @Before
    fun start() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Registers a handler that records the request and answers 200 with the body encoded in
        // the given charset. /gbk is sent in GBK so that the charset part of a rule is really
        // exercised.
        fun page(path: String, charset: String = "UTF-8", body: () -> String) = server.createContext(path) { ex ->
            seen[path] = "${ex.requestMethod} ${ex.requestURI.rawQuery} ${ex.requestHeaders.getFirst("X-Token")} " +
                ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val bytes = body().toByteArray(charset(charset))
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        page("/json") {
            """{"data":[{"n":"\"新 电影 1080p\"","h":"ABCDEF0123456789","s":"1 GB"},
               {"n":"","h":"http://x/1"},{"n":"旧电影","h":"http://127.0.0.1/p/2"}]}"""
        }
        page("/gbk", "GBK") {
            """<ul class="r"><li><a href="/d/1">电影一</a><i>2 GB</i></li><li><a href="/d/2"></a></li></ul>"""
        }
        page("/detail") {
            """<ul class="f"><li><a href="/v/a.m3u8">第一集</a></li><li><a href="magnet:?xt=urn:btih:0123abcdef">第二集</a></li></ul>"""
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun stop() = server.stop(0)

    /**
     * Turns a callback API into a blocking call. result starts as the Unit sentinel rather than
     * null, so a callback that delivers null still ends the wait. Every 10 ms the loop idles the
     * main looper, so posted callbacks can run, and it gives up after 10 seconds.
     */
    private fun <T> await(start: ((T) -> Unit) -> Unit): T {
        var result: Any? = Unit
        start { result = it }
        val end = System.currentTimeMillis() + 10000
        while (result === Unit && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    private fun search(rule: SearchRuleDTO, key: String) =
        await<List<SearchResultDTO>> { searchAsync(GlobalScope, rule, key, it) }

    private fun detail(rule: SearchRuleDTO, url: String?) =
        await<List<DetailResultDTO>?> { getDetailAsync(GlobalScope, rule, url, it) }

    @Test
    fun jsonRuleEncodesKeyDropsBlockedTitlesAndTurnsBareHashIntoMagnet() {
        val rule = SearchRuleDTO().apply {
            // Titles, hrefs and sizes come from separate JSONPath lists. $.data[*].s yields only
            // one value here, and the test expects the entry at index 2 to get no size.
            url = "$base/json?wd=%%&x=**"; title = "$.data[*].n"; href = "$.data[*].h"; size = "$.data[*].s"
        }
        val results = search(rule, "新 电影")
        // %% takes the key, ** stays when %% is present
        assertEquals("GET wd=${URLEncoder.encode("新 电影", "UTF-8")}&x=** null ", seen["/json"])
        // The entry with an empty n is dropped. The escaped quotes around the first title are
        // expected to be stripped, leaving 新 电影 1080p.
        assertEquals(listOf("新 电影 1080p", "旧电影"), results.map { it.title })
        // ABCDEF0123456789 has no scheme, so it is expected to come back as magnet:?xt=urn:btih:
        // followed by the hash. A full http href is kept as it is.
        assertEquals(listOf("magnet:?xt=urn:btih:ABCDEF0123456789", "http://127.0.0.1/p/2"), results.map { it.url })
        assertEquals(listOf("1 GB", null), results.map { it.size })
    }

    @Test
    fun domRuleWithMethodCharsetAndHeadersAndPostForm() {
        val rule = SearchRuleDTO().apply {
            // After the address, the parts separated by ';' give the method, the charset and a
            // JSON object of headers. The recorded X-Token t1 proves the header was sent.
            url = "$base/gbk?q=**;get;gbk;{\"X-Token\":\"t1\"}"; list = "ul.r&&li"
            title = "a&&Text"; href = "a&&href"; size = "i&&Text"
        }
        val results = search(rule, "电影")
        // The key must arrive percent-encoded in GBK, not UTF-8, because of the gbk part. Here **
        // is replaced since the address has no %%.
        assertEquals("GET q=${URLEncoder.encode("电影", "GBK")} t1 ", seen["/gbk"])
        // The second li has an empty anchor text, so only one result is expected. Its relative
        // href /d/1 is resolved against base.
        assertEquals(1, results.size)
        assertEquals("电影一", results[0].title)
        assertEquals("$base/d/1", results[0].url)
        assertEquals("2 GB", results[0].size)

        search(SearchRuleDTO().apply { url = "$base/json?wd=**&p=a=b;post"; title = "$.data[*].n"; href = "$.data[*].h" }, "k v")
        // With post the query moves into the request body, so the recorded raw query is null.
        // Spaces become + and the '=' inside p=a=b is escaped as %3D.
        assertEquals("POST null null wd=k+v&p=a%3Db", seen["/json"])
    }

    @Test
    fun detailListsFollowHrefNextAndReportFailures() {
        // hrefNext has three parts separated by ';': the list selector, the title rule and the
        // href rule, each read on the detail page.
        val rule = SearchRuleDTO().apply { url = "$base/gbk?q=**"; list = "ul&&li"; hrefNext = "ul.f&&li;a&&Text;a&&href" }
        val list = detail(rule, "$base/detail")!!
        assertEquals(listOf("第一集", "第二集"), list.map { it.title })
        assertEquals(listOf("$base/v/a.m3u8", "magnet:?xt=urn:btih:0123abcdef"), list.map { it.url })

        // a single rule gives one link; a two-part DOM rule is no list rule and gives the page itself
        rule.hrefNext = "ul.f li,1&&a&&href"
        // The ,1 suffix picks the li at index 1, which is the second one, so only the magnet href
        // is expected.
        assertEquals(listOf("magnet:?xt=urn:btih:0123abcdef"), detail(rule, "$base/detail")!!.map { it.url })
        rule.hrefNext = "ul.f&&li;a&&Text"
        assertEquals(listOf("$base/detail"), detail(rule, "$base/detail")!!.map { it.url })
        // no hrefNext: a bare hash is a magnet
        rule.hrefNext = null
        assertEquals("magnet:?xt=urn:btih:0123abcdef", detail(rule, "0123abcdef")!![0].url)
        // an unreachable page reports null
        rule.hrefNext = "a&&href"
        assertNull(detail(rule, "http://127.0.0.1:1/detail"))
    }
}
