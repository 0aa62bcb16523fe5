package com.facebook.video.downloader;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;

import com.facebook.video.downloader.service.AlarmService;
import com.facebook.video.downloader.util.AdUtils;
import com.facebook.video.downloader.util.JsUtil;

public class WtvApplication extends Application {
    private static WtvApplication instance;

    public static WtvApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Starts ads, the remote config fetch and the clipboard alarm. Called from the home page's
     * initViews, so it runs again whenever that view is built; each call fetches the config once.
     */
    public void init() {
        AdUtils.init(this);
        AdUtils.initInterstitalAd();
        JsUtil.init();
        AlarmService.startAlarm(this);
    }

    public ClipboardManager getClipboardManager() {
        return (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
