package com.renlenex.bolanassist.ui.main

internal class CropFileCallback(private val process: (String) -> Unit) : (String, String) -> Unit {
    /**
     * Only p2 is passed on to process; p1 is ignored.
     */
    override fun invoke(p1: String, p2: String) {
        process(p2)
    }
}
