/*
 * Receives calls from page JavaScript and forwards any non-empty video URL to RxBus under the
 * "download" tag. getSource reads the URL from a JSON object's src field, getMp4 takes it as
 * given, and log only writes to Logcat.
 */
package com.facebook.video.downloader

import android.util.Log
import android.webkit.JavascriptInterface

import com.hwangjr.rxbus.RxBus

import org.json.JSONObject

class JsBridge {
    private val TAG = "InJavaScriptLocalObj"


    @android.webkit.JavascriptInterface
    fun getSource(json: String) {
        Log.d(TAG, json)
        // Throws JSONException unless json is a JSON object with a src key.
        val jsonObject = JSONObject(json)
        val url = jsonObject.getString("src")
        Log.d(TAG, url)
        if (url.isNotEmpty())
            RxBus.get().post("download", url)
    }

    @android.webkit.JavascriptInterface
    fun getMp4(url: String) {
        Log.d(TAG, url)
        if (url.isNotEmpty())
            RxBus.get().post("download", url)
    }
    @JavascriptInterface
    fun log(message: String) {
        Log.d(TAG, message)
    }
}
