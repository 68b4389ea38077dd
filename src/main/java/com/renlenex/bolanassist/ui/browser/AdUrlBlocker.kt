package com.renlenex.bolanassist.ui.browser

import android.content.Context

/**
 * Blocks requests by the rules of the ad-url subscription (AdUrlSubscribe), in the Adblock Plus
 * syntax of AdblockHolder.Rules. Each block is counted like the ABP ones.
 */
class AdUrlBlocker private constructor() {
    @Volatile
    var rules = AdblockHolder.Rules("")
    var context: Context? = null

    val subscribeAdUrlsCount: Int get() = rules.urlRuleCount
    val subscribeAdBlockRulesCount: Int get() = rules.hideRuleCount

    /** Index (0 or more) of the rule that blocks url loaded from a page of dom, else -1. */
    fun shouldBlock(dom: String, url: String): Int {
        val index = rules.match(url, dom)
        if (index >= 0) context?.let { AdblockHolder.countBlock(it) }
        return index
    }

    companion object {
        private val INSTANCE = AdUrlBlocker()

        @JvmStatic
        fun instance(): AdUrlBlocker = INSTANCE
    }
}
