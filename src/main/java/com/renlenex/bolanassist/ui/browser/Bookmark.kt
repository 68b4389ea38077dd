package com.renlenex.bolanassist.ui.browser

import com.alibaba.fastjson.annotation.JSONCreator

data class Bookmark(
    var title: String = "",
    var url: String = ""
) {
    /**
     * Lets fastjson build an empty instance, then fill it through the var setters.
     */
    @JSONCreator
    constructor() : this("", "")
}
