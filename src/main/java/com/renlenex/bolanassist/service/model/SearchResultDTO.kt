/*
 * One search hit: title, url, size and time, all nullable strings.
 */
package com.renlenex.bolanassist.service.model

class SearchResultDTO {
    var title: String? = null
    var url: String? = null
    var size: String? = null
    var time: String? = null
}
