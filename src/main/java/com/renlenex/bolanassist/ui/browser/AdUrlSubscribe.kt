package com.renlenex.bolanassist.ui.browser

import android.content.Context
import com.alibaba.fastjson.JSON
import com.renlenex.bolanassist.utils.PreferenceMgr
import com.renlenex.bolanassist.utils.ThreadTool
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The ad-url subscription: a SubscribeMsg JSON kept in pref file "subscribe", key
 * "adUrlSubscribeUrl" ("no-subscribe" turns it off), whose urlV2 names the rule list that
 * AdUrlBlocker applies. The last list fetched is cached in files/ad_url_rules.txt.
 */
object AdUrlSubscribe {
    private const val FILE = "subscribe"
    private const val KEY = "adUrlSubscribeUrl"
    private const val NO_SUBSCRIBE = "no-subscribe"
    private const val CHECK_INTERVAL = 24 * 3600 * 1000L
    const val EXAMPLE = "{\"urlV2\":\"http://127.0.0.1:8080/ad-rules.txt\"}"

    private fun prefs(ctx: Context) = ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    @JvmStatic
    fun getSubscribeUrl(ctx: Context): String = PreferenceMgr.getString(ctx, FILE, KEY, "").orEmpty().ifEmpty { EXAMPLE }

    @JvmStatic
    fun updateSubscribeUrl(ctx: Context, value: String) = PreferenceMgr.put(ctx, FILE, KEY, value)

    /** Time of the last successful fetch, or null when the rules were never fetched. */
    @JvmStatic
    fun getLastUpdate(ctx: Context): Any? = prefs(ctx).getLong("lastUpdate", 0L).takeIf { it > 0 }

    @JvmStatic
    fun getLastCheckTime(ctx: Context): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(prefs(ctx).getLong("lastCheck", 0L)))

    /**
     * Loads the cached rules, then fetches the subscribed list again; without a listener (the
     * browser's start) only once a day.
     */
    @JvmStatic
    fun checkUpdateAsync(ctx: Context, l: SimpleActionListener?) {
        val app = ctx.applicationContext ?: ctx
        ThreadTool.executeNewTask {
            try {
                l?.success(checkUpdate(app, l == null))
            } catch (e: Exception) {
                l?.failed(e.message ?: e.toString())
            }
        }
    }

    private fun checkUpdate(ctx: Context, auto: Boolean): String {
        val blocker = AdUrlBlocker.instance()
        blocker.context = ctx
        val cache = File(ctx.filesDir, "ad_url_rules.txt")
        val sub = PreferenceMgr.getString(ctx, FILE, KEY, "").orEmpty()
        if (sub.isEmpty() || sub == NO_SUBSCRIBE) {
            blocker.rules = AdblockHolder.Rules("")
            cache.delete()
            throw IllegalStateException("未设置订阅地址")
        }
        if (blocker.rules.urlRuleCount + blocker.rules.hideRuleCount == 0 && cache.exists()) {
            blocker.rules = AdblockHolder.Rules(cache.readText())
        }
        if (auto && System.currentTimeMillis() - prefs(ctx).getLong("lastCheck", 0L) < CHECK_INTERVAL) return "已是最新"
        prefs(ctx).edit().putLong("lastCheck", System.currentTimeMillis()).apply()
        val url = JSON.parseObject(sub, SubscribeMsg::class.java)?.urlV2
        if (url.isNullOrEmpty()) throw IllegalStateException("订阅格式有误")
        val text = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
            if (!it.isSuccessful) throw IllegalStateException("HTTP " + it.code)
            it.body?.string().orEmpty()
        }
        cache.writeText(text)
        blocker.rules = AdblockHolder.Rules(text)
        prefs(ctx).edit().putLong("lastUpdate", System.currentTimeMillis()).apply()
        return "成功刷新订阅的规则"
    }
}
