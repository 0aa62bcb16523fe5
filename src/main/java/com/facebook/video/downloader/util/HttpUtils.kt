/*
 * Asks a URL for its Content-Length over HttpURLConnection, logging the URL and disconnecting in
 * every case.
 */
package com.facebook.video.downloader.util

import android.util.Log

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object HttpUtils {
    fun getLength(url: String): Int {
        var connection: HttpURLConnection? = null
        try {
            connection = URL(url).openConnection() as HttpURLConnection
            Log.d("getSize", connection.url.toString())
            return connection.contentLength
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            connection?.disconnect()
        }
        // Besides the -1 that contentLength gives for an unknown length, -1 is returned after any
        // caught IOException, malformed URLs included.
        return -1
    }
}
