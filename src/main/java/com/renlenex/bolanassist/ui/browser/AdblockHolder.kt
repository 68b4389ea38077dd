/*
 * Filters one WebView's traffic and page elements with Adblock Plus rules. Rules parses list text
 * into network rules and hiding rules. The companion's loadAbp swaps in a new shared rule set
 * built from every downloaded subscription. shouldAbpBlockRequest checks each request against that
 * set. startAbpLoading works out a hiding style sheet for the page in the background, and
 * injectJsOnProgress pushes it into the page once it is ready. A generation counter keeps a late
 * result for an earlier page from overwriting the current page's sheet.
 */
package com.renlenex.bolanassist.ui.browser

import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.alibaba.fastjson.JSON
import com.renlenex.bolanassist.ui.settings.SettingConfig
import com.renlenex.bolanassist.utils.PreferenceMgr
import com.renlenex.bolanassist.utils.StringUtil
import com.renlenex.bolanassist.utils.ThreadTool

/**
 * Adblock Plus rule engine of one WebView. Network rules block requests and link loads; element
 * hiding rules (with the ad-url subscription's) become a style sheet that is injected while the
 * page loads. The rules are the lists subscribed in AdSettingsActivity; every block is counted in
 * SettingConfig.adblockplus_count.
 */
class AdblockHolder(private val context: Context, private val webView: WebView) {
    enum class AbpShouldBlockResult { BLOCK_LOAD, NOT_BLOCK }

    @Volatile
    var isLoading = false
        private set

    @Volatile
    private var css = ""

    /**
     * Each page start or stop bumps this counter; a background job keeps its result only if the
     * counter still holds the value it started with.
     */
    @Volatile
    private var generation = 0

    /**
     * The rules are shared by every holder, so they are read only when no instance has loaded them
     * yet.
     */
    fun initAbp() {
        if (abpRules == null) ThreadTool.executeNewTask { loadAbp(context) }
    }

    fun shouldAbpBlockRequest(pageUrl: String, req: WebResourceRequest?): AbpShouldBlockResult {
        val url = req?.url?.toString() ?: return AbpShouldBlockResult.NOT_BLOCK
        val rules = abpRules ?: return AbpShouldBlockResult.NOT_BLOCK
        if (rules.match(url, pageUrl) < 0) return AbpShouldBlockResult.NOT_BLOCK
        countBlock(context)
        return AbpShouldBlockResult.BLOCK_LOAD
    }

    /** Works out the hiding style sheet for the page of url in the background. */
    fun startAbpLoading(url: String?) {
        val dom = StringUtil.getDom(url)
        val gen = ++generation
        // The previous page's sheet is cleared first, so nothing stale is injected while the new
        // sheet is being worked out.
        css = ""
        isLoading = true
        ThreadTool.executeNewTask {
            // Hiding selectors from the ABP lists and from the ad-url subscription are merged into
            // one sheet.
            val selectors = (abpRules?.hideSelectors(dom) ?: emptyList()) +
                    AdUrlBlocker.instance().rules.hideSelectors(dom)
            if (gen == generation) {
                css = if (selectors.isEmpty()) "" else selectors.joinToString(",") + "{display:none !important}"
                isLoading = false
            }
        }
    }

    /**
     * Bumping generation drops the result of any job still running.
     */
    fun stopAbpLoading() {
        generation++
        isLoading = false
    }

    fun injectJsOnProgress() {
        val sheet = css
        if (sheet.isEmpty()) return
        // Reusing the style element with id abp-hide replaces its text on each call instead of
        // adding sheets. JSON.toJSONString turns the sheet into a quoted, escaped JS string
        // literal.
        webView.evaluateJavascript(
            "(function(){var s=document.getElementById('abp-hide');if(!s){s=document.createElement('style');" +
                    "s.id='abp-hide';(document.head||document.documentElement).appendChild(s);}" +
                    "s.textContent=" + JSON.toJSONString(sheet) + ";})()", null
        )
    }

    /**
     * A parsed filter list: "!" comments, "[Adblock" headers, network rules ("||host^", "|", "*",
     * "^", "/regex/", "@@" exceptions, $domain= and $third-party options; other options are
     * ignored) and element hiding rules ("##sel", "a.com,~b.com##sel").
     */
    class Rules(text: String) {
        private class Net(val regex: Regex, val exception: Boolean, val domains: List<String>, val thirdParty: Boolean?)
        private class Hide(val domains: List<String>, val selector: String)

        private val nets = ArrayList<Net>()
        private val hides = ArrayList<Hide>()
        val urlRuleCount get() = nets.count { !it.exception }
        val hideRuleCount get() = hides.size
        /** Domains whose pages are excepted whole ("@@||a.com^$document"). */
        val documentExceptions = ArrayList<String>()

        init {
            for (raw in text.lineSequence()) {
                val line = raw.trim()
                if (line.isEmpty() || line.startsWith("!") || line.startsWith("[")) continue
                // Hiding exceptions (#@#) are not supported, so those lines are skipped entirely.
                if (line.contains("#@#")) continue
                val hideAt = line.indexOf("##")
                if (hideAt >= 0) {
                    // For example, "a.com,~b.com##.ad" gives the domains [a.com, ~b.com] and the
                    // selector ".ad"; "##.ad" gives no domains, so it applies everywhere.
                    hides.add(Hide(splitDomains(line.substring(0, hideAt), ','), line.substring(hideAt + 2)))
                    continue
                }
                parseNet(line)
            }
        }

        private fun splitDomains(s: String, sep: Char) = s.split(sep).map { it.trim().lowercase() }.filter { it.isNotEmpty() }

        private fun parseNet(line: String) {
            var rule = line
            val exception = rule.startsWith("@@")
            if (exception) rule = rule.substring(2)
            var domains = emptyList<String>()
            var thirdParty: Boolean? = null
            var document = false
            val dollar = rule.lastIndexOf('$')
            // A whole /regex/ rule is not split at '$', since there the dollar sign is a regex
            // anchor. For example, "||a.com^$third-party,domain=b.com|~c.b.com" gives thirdParty
            // true and the domains [b.com, ~c.b.com].
            if (dollar >= 0 && !(rule.startsWith("/") && rule.endsWith("/"))) {
                for (opt in rule.substring(dollar + 1).split(',')) {
                    when {
                        opt.startsWith("domain=") -> domains = splitDomains(opt.substring(7), '|')
                        opt == "third-party" -> thirdParty = true
                        opt == "~third-party" -> thirdParty = false
                        opt == "document" -> document = true
                    }
                }
                rule = rule.substring(0, dollar)
            }
            // For example, "@@||a.com^$document" stores "a.com" and adds no network rule.
            if (exception && document && rule.startsWith("||")) {
                documentExceptions.add(rule.substring(2).trimEnd('^', '/', '*').lowercase())
                return
            }
            val regex = try {
                if (rule.length > 2 && rule.startsWith("/") && rule.endsWith("/")) Regex(rule.substring(1, rule.length - 1), RegexOption.IGNORE_CASE)
                else Regex(toRegex(rule), RegexOption.IGNORE_CASE)
            } catch (e: Exception) {
                // A line whose pattern does not compile is dropped without an error.
                return
            }
            nets.add(Net(regex, exception, domains, thirdParty))
        }

        private fun toRegex(rule: String): String {
            val sb = StringBuilder()
            var r = rule
            when {
                r.startsWith("||") -> { sb.append("^[a-z][a-z0-9+.-]*://([^/?#]*\\.)?"); r = r.substring(2) }
                r.startsWith("|") -> { sb.append("^"); r = r.substring(1) }
            }
            val end = r.endsWith("|")
            if (end) r = r.dropLast(1)
            for (c in r) when (c) {
                '*' -> sb.append(".*")
                '^' -> sb.append("([^a-zA-Z0-9_.%-]|$)")
                else -> sb.append(Regex.escape(c.toString()))
            }
            if (end) sb.append("$")
            return sb.toString()
        }

        /** Whether dom passes a $domain= or "a.com,~b.com##" list. */
        private fun domainOk(domains: List<String>, dom: String): Boolean {
            // For example, with [a.com, ~b.a.com]: "x.a.com" passes, "b.a.com" fails through the
            // exclusion, and "c.com" fails because there are includes and none of them match. A
            // list of exclusions only lets every other domain pass.
            if (domains.isEmpty()) return true
            fun under(d: String) = dom == d || dom.endsWith(".$d")
            if (domains.any { it.startsWith("~") && under(it.substring(1)) }) return false
            val includes = domains.filter { !it.startsWith("~") }
            return includes.isEmpty() || includes.any { under(it) }
        }

        /**
         * Index of the first blocking rule that matches url requested from the page (a url or a
         * domain), or -1 when none does or an exception rule matches.
         */
        fun match(url: String, page: String?): Int {
            val pageDom = StringUtil.getDom(page)
            val host = StringUtil.getDom(url)
            // A subdomain relation either way counts as first-party; for example, page a.com with
            // host cdn.a.com is not third-party. Without a page domain, nothing is third-party.
            val third = pageDom.isNotEmpty() && host != pageDom && !host.endsWith(".$pageDom") && !pageDom.endsWith(".$host")
            fun hits(n: Net) = (n.thirdParty == null || n.thirdParty == third) && domainOk(n.domains, pageDom) && n.regex.containsMatchIn(url)
            // The index counts positions in nets, exception entries included.
            val index = nets.indexOfFirst { !it.exception && hits(it) }
            // Any matching exception rule overrides every blocking rule, whatever their order.
            if (index < 0 || nets.any { it.exception && hits(it) }) return -1
            return index
        }

        fun hideSelectors(dom: String): List<String> = hides.filter { domainOk(it.domains, dom) }.map { it.selector }
    }

    companion object {
        @Volatile
        var abpRules: Rules? = null

        /** (Re)reads every list AdSettingsActivity has downloaded. */
        @JvmStatic
        fun loadAbp(context: Context) {
            // Builds the whole new rule set before assigning it, so readers of the volatile field
            // see either the old set or the new one, never a part-built one.
            val rules = Rules(AdSettingsActivity.listFiles(context).joinToString("\n") { it.readText() })
            // The document exceptions replace the contents of StringUtil.blockDoms on every
            // reload.
            StringUtil.blockDoms.clear()
            StringUtil.blockDoms.addAll(rules.documentExceptions)
            abpRules = rules
        }

        @JvmStatic
        @Synchronized
        fun countBlock(context: Context) {
            // A value of -1 means the count has not been read yet, so the stored value is loaded
            // on the first block. @Synchronized keeps blocks on different threads from losing
            // increments.
            if (SettingConfig.adblockplus_count == -1L) {
                SettingConfig.adblockplus_count = PreferenceMgr.getLong(context, "adblockplus_count", 0L)
            }
            SettingConfig.adblockplus_count++
        }
    }
}
