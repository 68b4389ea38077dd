package com.renlenex.bolanassist.ui.main

internal class CropFileCallback(private val process: (String) -> Unit) : (String, String) -> Unit {
    /**
     * Only the path is passed on to process; the file name is ignored.
     */
    override fun invoke(fileName: String, path: String) {
        process(path)
    }
}
