/*
 * Mutable title and URL pair; the no-argument constructor yields empty strings.
 */
package com.renlenex.bolanassist.ui.browser


data class History(
    var title: String = "",
    var url: String = ""
) {
    constructor() : this("", "")
}
