package com.renlenex.bolanassist.ui.view

/**
 * Kind of media a sniffed request carries; name is one of the constants below.
 */
class Media(val name: String) {
    companion object {
        const val VIDEO = "video"
    }
}
