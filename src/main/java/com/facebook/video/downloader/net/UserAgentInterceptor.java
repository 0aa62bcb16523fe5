/*
 * Runs on every request sent through the shared OkHttp client. It logs the request and, for Vimeo
 * config URLs only, replaces the User-Agent header before passing the request on; any other
 * request goes out unchanged.
 */
package com.facebook.video.downloader.net;

import android.util.Log;

import com.facebook.video.downloader.WtvApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {

    static final String TAG = "b";
    @Override
    public Response intercept(Chain chain) throws IOException {

        Request original = chain.request();
        Log.i(TAG, "intercept request: " + original);

        WtvApplication.getInstance();

        Request.Builder builder = original.newBuilder();

        // Both substrings may appear anywhere in the full URL string, for example a vimeo host
        // with a path ending in "/config?x=1".
        if (original.url().toString().contains("vimeo") && original.url().toString().contains("/config?")) {
            try {
                // Vimeo config requests use the device's default user agent
                builder.removeHeader("User-Agent")
                        .addHeader("User-Agent", System.getProperty("http.agent"));
            } catch (Exception e) {
            }
        }

        Request request = builder.build();

        return chain.proceed(request);
    }
}
