/*
 * Builds the single shared Api once, when the class is first loaded. It puts the user-agent
 * interceptor and 30-second timeouts on an OkHttp client, then wraps that client in Retrofit with
 * Gson parsing and RxJava 2 call adapters. getApi only returns that instance.
 */
package com.facebook.video.downloader.net;

import com.facebook.video.downloader.util.config.Config;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiProvider {

    static Api api;

    public static Api getApi() {
        return api;
    }

    static{

        // A connect, write or read that stalls past 30000 ms fails the request, and the error
        // reaches the subscriber of the returned Observable.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new UserAgentInterceptor())

                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .writeTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS);

        OkHttpClient client = builder.build();


        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                // The "config_server" setting points the app at another config server, e.g. one on
                // this machine; by default it is the app's own.
                .baseUrl(Config.get("config_server", "https://www.app-config.example"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());

        // Endpoints that take an @Url argument ignore this base URL and request the full URL
        // passed in.
        api = retrofitBuilder.build().create(Api.class);

    }

}
