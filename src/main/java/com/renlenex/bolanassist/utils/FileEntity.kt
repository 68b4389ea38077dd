/*
 * A mutable record of one file's id, name, location, size text and times.
 */
package com.renlenex.bolanassist.utils

data class FileEntity(
    var id:Long,
    var name:String,
    var path:String,
    var size:String,
    var time:String,
    var timestamp:Long,
    var uri:String,
)
