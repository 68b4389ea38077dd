/*
 * A bookmark's title and url, each an empty string unless given.
 */
package com.renlenex.bolanassist.ui.browser


data class Bookmark(
    var title: String = "",
    var url: String = ""
) {
    constructor() : this("", "")
}
