/*
 * Callback that receives either a fetched code or an error code with an optional message.
 */
package com.renlenex.bolanassist.utils

interface OnCodeGetListener {
    fun onSuccess(code: String)
    fun onFailure(errorCode: Int, msg: String?)
}
