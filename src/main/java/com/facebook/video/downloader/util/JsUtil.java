/*
 * Holds scripts per domain, a list of sites, a list of hot queries and an ad config in public
 * static fields, filled from a server response or from a cached copy of it. init calls
 * reStoreDomainMap, which loads files/config/domain.config if it exists, applies it, and then
 * calls fetchJs. fetchJs sends the request on the io scheduler and handles the answer on the main
 * thread. A valid answer is written to the cache through storeDomainMap and then replaces the same
 * collections. Readers use the static fields directly, so they see whichever load came last.
 */
package com.facebook.video.downloader.util;

import android.util.Log;

import androidx.collection.ArrayMap;

import com.facebook.video.downloader.WtvApplication;
import com.facebook.video.downloader.model.JsBean;
import com.facebook.video.downloader.net.ApiProvider;
import com.facebook.video.downloader.util.config.Config;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

public class JsUtil {
    private static final String TAG = "JsUtil";
    /**
     * Replaced as a whole on each accepted load.
     */
    public final static ArrayList<String> passSites = new ArrayList<>();
    /**
     * Maps each domain to its script string. When a domain appears twice in one list, the later
     * entry wins.
     */
    public final static ArrayMap<String, String> domainMap = new ArrayMap<>();
    public final static ArrayList<String> hotList = new ArrayList<>();
    /**
     * Only overwritten when a load carries ads, so an earlier ad is kept when a newer response has
     * none.
     */
    public static JsBean.DataBeanX.Ads ad;

    public static void fetchJs() {
        ToastUtils.debugShow("start fetch js");
        // The subscription is not kept, so it cannot be cancelled. Results are observed on the
        // main thread, so the collections are changed there.
        ApiProvider.getApi().fetchJs(
                Config.get("SDfw"),
                21).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(JsBean data) {
                        // An answer is accepted only when code is 0 and the domain list is
                        // non-empty. Otherwise the collections stay as the cache left them.
                        if (data.getCode() == 0 && data.getData() != null &&
                                data.getData().getData().size() > 0) {
                            ToastUtils.debugShow("fetjs ok" + data.getData().getData().size());
                            // The parsed bean is serialised again, so the cache holds the bean's
                            // fields rather than the raw response text.
                            String jsonString = new Gson().toJson(data);
                            if (jsonString != null && !jsonString.isEmpty()) {
                                Log.d(TAG, "storeDomainMap: " + jsonString);
                                storeDomainMap(jsonString);
                            }
                            ArrayList<JsBean.DataBeanX.DataBean> list = new ArrayList<>(data.getData().getData());
                            // In this branch the list is known to be non-empty, so the map is
                            // always cleared before refilling, and domains from the old data do
                            // not survive.
                            if (list.size() > 0) {
                                domainMap.clear();
                            }

                            for (int i = 0; i < list.size(); i++) {
                                domainMap
                                        .put(list.get(i).getDomain(), list.get(i).getJs());
                            }
                            ArrayList<String> sites = data.getData().getSites();
                            passSites.clear();
                            passSites.addAll(sites);
                            ArrayList<String> hotQuery = data.getData().getHotQuery();
                            Log.d("hotlist", "onNext: " + hotQuery.size());
                            hotList.clear();
                            for (int i = 0; i < hotQuery.size(); i++) {
                                // Only zero-length entries are dropped. Entries made of whitespace
                                // are kept.
                                if (!hotQuery.get(i).isEmpty()) {
                                    hotList.add(hotQuery.get(i));
                                }
                            }
                            if (data.getData().getAds() != null) {
                                ad = data.getData().getAds();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only shown through a debug toast. The collections keep their
                        // previous, possibly cached, values.
                        ToastUtils.debugShow("fetjs error" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Overwrites files/config/domain.config. Failures are only printed, so an older cache can
     * remain; the file is closed on every path.
     */
    private static void storeDomainMap(String jsonString) {
        // The directory is created if missing. The result of mkdirs is not checked.
        File file = new File(WtvApplication.getInstance().getFilesDir() + "/config/");
        if (!file.exists()) {
            file.mkdirs();
        }
        File configFile = new File(file.getAbsolutePath() + "/domain.config");
        if (!configFile.exists()) {
            try {
                configFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // try-with-resources closes the sink even when writeString throws, and the explicit closes
        // that follow run only on success.
        try (Sink sink = Okio.sink(configFile)) {
            BufferedSink bufferedSink = Okio.buffer(sink);
            // UTF-8 matches the charset that reStoreDomainMap reads with.
            bufferedSink.writeString(jsonString, Charset.forName("utf-8"));
            bufferedSink.flush();
            sink.close();
            bufferedSink.close();
            ToastUtils.debugShow("缓存js成功");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the cached copy first so the lists are filled before the network answers, then calls
     * fetchJs on every path, also when the cache cannot be read or parsed. Unlike fetchJs, an
     * empty domain list still replaces sites and hot list.
     */
    private static void reStoreDomainMap() {
        // File collapses the doubled separator, so this names the same file storeDomainMap writes.
        File file = new File(WtvApplication.getInstance().getFilesDir() + "/config//domain.config");
        if (file.exists()) {
            try (Source source = Okio.source(file)) {
                BufferedSource bufferedSource = Okio.buffer(source);
                String jsonString = bufferedSource.readString(Charset.forName("utf-8"));
                // An empty cache file skips parsing, but the network fetch still follows.
                if (!jsonString.isEmpty()) {
                    Log.d(TAG, "reStoreDomainMap: " + jsonString);
                    Gson gson = new Gson();
                    JsBean data = gson.fromJson(jsonString, JsBean.class);
                    // A null bean or missing data leaves the collections unchanged.
                    if (data != null && data.getData() != null) {
                        ArrayList<JsBean.DataBeanX.DataBean> list = new ArrayList<>(data.getData().getData());
                        if (list.size() > 0) {
                            domainMap.clear();
                        }

                        for (int i = 0; i < list.size(); i++) {
                            domainMap
                                    .put(list.get(i).getDomain(), list.get(i).getJs());
                        }
                        ArrayList<String> sites = data.getData().getSites();
                        passSites.clear();
                        passSites.addAll(sites);
                        ArrayList<String> hotQuery = data.getData().getHotQuery();
                        Log.d("restore", "onNext: " + hotQuery.size());
                        hotList.clear();
                        for (int i = 0; i < hotQuery.size(); i++) {
                            if (!hotQuery.get(i).isEmpty()) {
                                hotList.add(hotQuery.get(i));
                            }
                        }
                        if (data.getData().getAds() != null) {
                            ad = data.getData().getAds();
                        }
                    }
                }
                source.close();
                bufferedSource.close();
                fetchJs();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                fetchJs();
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
                fetchJs();
            }
        } else {
            fetchJs();
        }
    }

    /**
     * Entry point that starts the cache-then-network load. Each call reads the cache again and
     * sends a new request.
     */
    public static void init() {
        reStoreDomainMap();
    }
}
