/*
 * Sends asynchronous HTTP calls through the shared ScanDeviceUtil client and delivers each outcome
 * to a consumer callback on OkHttp's callback thread. loadSubUrl reads the response body as text
 * and passes an empty string on failure. The post helpers send a JSON body and report null for
 * success; anything else is an error text, either the response body or the exception message.
 */
package com.renlenex.bolanassist.service

import com.renlenex.bolanassist.utils.ScanDeviceUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import kotlin.io.use
import org.json.JSONObject
import java.io.IOException

object SubService {
    fun loadSubUrl(url: String, consumer: (String?) -> Unit) {
        val request = Request.Builder().get().url("$url/api/sub/get").build()
        ScanDeviceUtil.okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // A network failure and an empty body both reach the consumer as "", so the caller
                // cannot tell them apart.
                consumer("")
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // use closes the response body once it has been read.
                    response.body.use { body ->
                        val text = body!!.string()
                        consumer(text.ifEmpty { "" })
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    consumer("")
                }
            }
        })
    }

    fun updateSubUrl(url : String, address : String, consumer: (String?) -> Unit) {
        val json = JSONObject()
        json.put("url", address)
        // Only this call appends a path; postUrl sends to its url exactly as given.
        post("${url}/api/sub/set", json, consumer)
    }

    fun postUrl(url: String, name: String?, address: String?, subtitle: String?, consumer : (String?) -> Unit) {
        val json = JSONObject()
        json.put("name", name)
        json.put("url", address)
        // With Android's org.json, putting a null value removes the key, so null fields are left
        // out of the body.
        json.put("subtitle", subtitle)
        post(url, json, consumer)
    }

    private fun post(url: String, json: JSONObject, consumer : (String?) -> Unit) {
        val request = Request.Builder().post(json.toString().toRequestBody("application/json".toMediaTypeOrNull())).url(url).build()
        ScanDeviceUtil.okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                consumer(e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    response.body.use { body ->
                        val text = body!!.string()
                        // Success needs an exact match, so a body of "ok\n" is passed on as an
                        // error text.
                        consumer(if ("ok" == text) null else text)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    consumer(e.message)
                }
            }
        })
    }
}
