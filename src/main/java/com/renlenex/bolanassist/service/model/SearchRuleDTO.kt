package com.renlenex.bolanassist.service.model

/**
 * One magnet search site from rules.json, parsed by fastjson.
 * url is "address;get|post;charset;{headers}" with %% or ** for the key; title, href, size, time
 * are DOM rules under list, or JsonPath ("$.") arrays; hrefNext leads from a result to its links.
 */
class SearchRuleDTO {
    var name: String? = null
    var url: String? = null
    var list: String? = null
    var title: String? = null
    var href: String? = null
    var size: String? = null
    var time: String? = null
    var hrefNext: String? = null
}
