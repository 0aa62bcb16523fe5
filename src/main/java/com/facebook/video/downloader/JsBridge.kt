package com.facebook.video.downloader

import android.util.Log
import android.webkit.JavascriptInterface

import com.hwangjr.rxbus.RxBus

import org.json.JSONObject

/**
 * Exposed to page JavaScript. Calls arrive on a WebView background thread, not the main thread.
 */
class JsBridge {
    private val TAG = "InJavaScriptLocalObj"


    @android.webkit.JavascriptInterface
    fun getSource(html: String) {
        Log.d(TAG, html)
        // Throws JSONException unless html is a JSON object with a src key.
        val jsonObject = JSONObject(html)
        val url = jsonObject.getString("src")
        Log.d(TAG, url)
        if (url.isNotEmpty())
            RxBus.get().post("download", url)
    }

    @android.webkit.JavascriptInterface
    fun getMp4(html: String) {
        Log.d(TAG, html)
        // The raw string is posted without parsing, and empty strings are dropped.
        if (html.isNotEmpty())
            RxBus.get().post("download", html)
    }
    @JavascriptInterface
    fun log(type: String) {
        Log.d(TAG, type)
    }
}
