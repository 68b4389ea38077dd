package com.renlenex.bolanassist.service.model

/**
 * A channel (name and url) or a group of channels (name and children) of a live-source list.
 */
class LiveItem(
    var name: String? = null,
    var url: String? = null,
    var children: ArrayList<LiveItem>? = null
)
