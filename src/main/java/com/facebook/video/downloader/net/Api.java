/*
 * Declares the Retrofit endpoints, each returned as an RxJava Observable: a config fetch, a JSON
 * fetch from any absolute URL, and a raw file download.
 */
package com.facebook.video.downloader.net;

import com.facebook.video.downloader.model.JsBean;
import com.facebook.video.downloader.model.VimeoBean;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface Api {


    @GET("/api/config/js")
    io.reactivex.Observable<JsBean> fetchJs(@Query("clientId") String clientId, @Query("vn") int versionNumber);

    @GET
    io.reactivex.Observable<VimeoBean> getVimeoMsg(@Url String url);

    /**
     * Streaming hands the body back without buffering it, so the subscriber must read and close
     * it.
     */
    @Streaming
    @GET
    Observable<ResponseBody> downloadPicFromNet(@Url String url, @HeaderMap Map<String, String> headers);




}
