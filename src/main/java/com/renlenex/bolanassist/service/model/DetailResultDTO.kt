/*
 * A result's title and url; the one-argument constructor sets only url.
 */
package com.renlenex.bolanassist.service.model

class DetailResultDTO() {
    var title: String? = null
    var url: String? = null

    constructor(url: String?) : this() {
        this.url = url
    }
}
