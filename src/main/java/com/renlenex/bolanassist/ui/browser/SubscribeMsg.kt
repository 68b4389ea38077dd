package com.renlenex.bolanassist.ui.browser

/**
 * The ad-url subscription, as JSON: {"urlV2": "<address of the rule list>"}.
 */
class SubscribeMsg {
    var urlV2: String? = null
}
