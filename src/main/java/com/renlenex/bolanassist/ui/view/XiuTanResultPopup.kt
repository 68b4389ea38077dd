/*
 * Bottom popup configured in builder style: with sets the list and callback, withTitle sets the
 * title, and both must run before the popup is shown. onCreate reads these values once to fill the
 * title and the list, so changes made after creation are not shown. Each row shows a url. A tap
 * dismisses the popup and reports "play". A long press opens a centered menu whose chosen index
 * picks the matching action string.
 */
package com.renlenex.bolanassist.ui.view

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.renlenex.bolanassist.R

/**
 * Bottom popup listing sniffed videos. A tap on a row hands back (url, "play"); a long press offers
 * 播放 / 下载资源 / 复制链接 and hands back (url, "play" | "下载资源" | "复制链接").
 */
class XiuTanResultPopup(context: Context) : BasePopupView(context) {
    /**
     * The defaults mean a popup shown without with() has no rows and its callback does nothing.
     */
    private var list: List<DetectedMediaResult> = emptyList()
    private var callback: (String, String) -> Unit = { _, _ -> }
    private var title = ""

    fun with(list: List<DetectedMediaResult>, cb: (url: String, action: String) -> Unit): XiuTanResultPopup {
        this.list = list
        callback = cb
        return this
    }

    fun withTitle(title: String): XiuTanResultPopup {
        this.title = title
        return this
    }

    override fun getImplLayoutId(): Int = R.layout.pop_xiu_tan_result

    override fun getPopupGravity(): Int = Gravity.BOTTOM

    override fun onCreate() {
        findViewById<TextView>(R.id.title)!!.text = title
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // Rows are plain holders, so their views are looked up again on every bind.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_xiu_tan_result, parent, false)
            ) {}

            override fun getItemCount() = list.size

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val url = list[position].url
                holder.itemView.findViewById<TextView>(R.id.item_ad_title)!!.text = url
                val bg = holder.itemView.findViewById<View>(R.id.item_ad_bg)!!
                // The popup is dismissed before the callback runs.
                bg.setOnClickListener { dismiss(); callback(url, "play") }
                bg.setOnLongClickListener {
                    // This array runs parallel to the menu labels. Index 0, 播放, reports "play",
                    // the same action a tap reports.
                    val actions = arrayOf("play", "下载资源", "复制链接")
                    XPopup.Builder(context).asCenterList(url, arrayOf("播放", "下载资源", "复制链接")) { i, _ ->
                        dismiss()
                        callback(url, actions[i])
                    }.show()
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    true
                }
            }
        }
    }
}
