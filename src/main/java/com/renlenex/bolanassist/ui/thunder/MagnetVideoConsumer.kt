/*
 * Callback that receives only a URL and a name, with no file list.
 */
package com.renlenex.bolanassist.ui.thunder

interface MagnetVideoConsumer {
    fun consume(url:String,name:String)
}
