package com.renlenex.bolanassist.utils

import com.renlenex.bolanassist.App

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.zip.Inflater

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

import org.apache.commons.lang3.StringUtils

fun downloadFile(url: String, destFile: String, headers: Map<String, String>?, listener: OnCodeGetListener) {
    // Resolving the destination first means an escaping hiker path throws IllegalArgumentException
    // before any listener call.
    val testPath = getFilePath(destFile)
    if (url.startsWith("hiker://files/") || url.startsWith("file://")) {
        val path = getFilePath(url)
        // If source and destination resolve to the same path, the copy is skipped but success is
        // still reported.
        if (!StringUtils.equals(path, testPath)) {
            FileUtil.copy(File(path), File(testPath))
        }
        listener.onSuccess(testPath)
        return
    }
    val builder: Request.Builder = Request.Builder().url(url)
    // A null or empty map sends the request with no extra headers; header() replaces an earlier
    // value of the same name.
    if (headers != null && headers.isNotEmpty()) {
        val iterator: Iterator<Map.Entry<String, String>> = headers.entries.iterator()
        while (true) {
            if (!iterator.hasNext()) {
                break
            }
            val (key, value) = iterator.next()
            builder.header(key, value)
        }
    }
    // A new client is built per call, with connect, read and write timeouts of 10000 ms each.
    val okhttp: OkHttpClient = OkHttpClient.Builder().readTimeout(10000, TimeUnit.MILLISECONDS)
            .writeTimeout(10000, TimeUnit.MILLISECONDS).connectTimeout(10000, TimeUnit.MILLISECONDS)
            .build()
    okhttp.newCall(builder.build()).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // Code 0 marks a failure with no HTTP response.
            listener.onFailure(0, e.message)
        }

        override fun onResponse(call: Call, response: Response) {
            try {
                val body: ResponseBody? = response.body
                // A missing body produces an empty file.
                var bytes: ByteArray = body?.bytes() ?: ByteArray(0)
                try {
                    // Only the exact value "deflate" is inflated; any other encoding is stored as
                    // received.
                    if ("deflate" == response.header("Content-Encoding")) {
                        bytes = decompress(bytes)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                FileUtil.bytesToFile(testPath, bytes)
                listener.onSuccess(testPath)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                // A write failure is reported with the HTTP status code of the response.
                listener.onFailure(response.code, e.message)
            }
        }
    })
}

fun decompress(data: ByteArray): ByteArray {
    // Starting from the input means an inflate exception returns the data unchanged.
    var output = data
    // HTTP's deflate is the zlib format, with its header and checksum.
    val decompresser = Inflater()
    decompresser.reset()
    decompresser.setInput(data)
    val stream = ByteArrayOutputStream(data.size)
    try {
        val buf = ByteArray(1024)
        while (!decompresser.finished()) {
            val i = decompresser.inflate(buf)
            // truncated or empty input: nothing more can be inflated
            if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                break
            }
            stream.write(buf, 0, i)
        }
        output = stream.toByteArray()
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
    } finally {
        try {
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    // end() frees the native zlib memory, after which the Inflater cannot be reused.
    decompresser.end()
    return output
}

fun getFilePath(filePath: String): String {
    return if (filePath.startsWith("hiker://files/")) {
        val name = filePath.replace("hiker://files/", "")
        val root = "${UriUtils.getRootDir(App.application)}"
        val path = "${root}${File.separator}${name}"
        val base = File(root).canonicalPath
        val target = File(path).canonicalPath
        // The trailing separator stops a sibling such as /data/files2/x from matching the base
        // /data/files.
        val prefix = if (base.endsWith(File.separator)) base else base + File.separator
        if (target != base && !target.startsWith(prefix)) {
            throw IllegalArgumentException("path is outside of the files directory: $filePath")
        }
        path
    } else if (filePath.startsWith("file://")) {
        filePath.replace("file://", "")
    } else {
        filePath
    }
}
