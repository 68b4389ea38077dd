package com.renlenex.bolanassist.service.parser

import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import java.net.URL

/**
 * DOM rules over jsoup. A rule is CSS selector steps joined by "&&"; a step may end in ",n" to
 * take the n-th match (default the first). In a value rule the last step is "Text", "Html" or an
 * attribute name, e.g. "td.name a&&Text", "a.link&&href", "tr,1&&td,2&&Text".
 */
object CommonParser {

    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()

    /** Every element matched by the rule's last step, inside the first matches of the steps before it. */
    fun parseDomForList(html: String, rule: String): List<Element> {
        val steps = rule.split("&&")
        val parent = selectOne(Jsoup.parse(html), steps.dropLast(1)) ?: return emptyList()
        return parent.select(steps.last().trim())
    }

    fun parseDomForUrl(html: String, rule: String, baseUrl: String): String? =
        parseDomForUrl(Jsoup.parse(html), rule, baseUrl)

    /** The rule's value under the element; with a base url, a relative link is made absolute. */
    fun parseDomForUrl(element: Element, rule: String, baseUrl: String): String? {
        val steps = rule.split("&&")
        val target = selectOne(element, steps.dropLast(1)) ?: return null
        val value = when (val what = steps.last().trim()) {
            "Text" -> target.text()
            "Html" -> target.html()
            else -> target.attr(what)
        }.trim()
        if (baseUrl.isEmpty() || value.isEmpty()) return value
        return try {
            URL(URL(baseUrl), value).toString()
        } catch (e: Exception) {
            // magnet: and other schemes URL does not know stay as they are
            value
        }
    }

    private fun selectOne(root: Element, steps: List<String>): Element? {
        var current = root
        for (step in steps) {
            val index = step.substringAfterLast(",", "").trim().toIntOrNull()
            val selector = if (index == null) step.trim() else step.substringBeforeLast(",").trim()
            current = current.select(selector).getOrNull(index ?: 0) ?: return null
        }
        return current
    }
}
