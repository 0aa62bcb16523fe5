/*
 * Activity base that applies a saved app language as soon as the base context is attached. It also
 * reports each resume and pause to Umeng's MobclickAgent for page statistics. applyLocale reads a
 * language code through SPUtils, maps es, in, en and pt to a Locale, falls back to the device
 * default, and writes the result into the resources.
 */
package com.facebook.video.downloader.view.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.facebook.video.downloader.util.SPUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

public abstract class BaseLogActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This must run after super.attachBaseContext, because getResources() delegates to the
        // base context, which is not set before that call.
        applyLocale();
    }


    private void applyLocale() {
        Resources res = getResources();  
        if (res == null) return;  
        Configuration config = res.getConfiguration();  
        if (config == null) return;  
        DisplayMetrics dm = res.getDisplayMetrics();  
      
        // 默认跟随系统  
        String language = SPUtils.getInstance().getString("sfwsvsdwf22ff2sdsdf", "");
Log.d("language", "base setLanguage: "  + language);
        // A missing key yields "", which, like any unlisted code, takes the default branch and
        // follows the device locale.
        switch (language) {
            case "es":
                config.setLocale(new Locale("es"));  
                break;  
            case "in":
                config.setLocale(new Locale("in"));  
                break;  
            case "en":
                config.setLocale(Locale.ENGLISH);  
                break;  
            case "pt":
                config.setLocale(new Locale("pt"));  
                break;  
            default:  
                config.setLocale(Locale.getDefault());  
                break;  
        }

        // Configuration.getLocales() exists only from API 24 (N), so the log line is guarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.d("language", "base setLanguage: "  + config.getLocales().get(0).getLanguage());
        }
       
        // updateConfiguration changes this Resources object in place, so strings loaded from it
        // later use the chosen locale.
        res.updateConfiguration(config, dm);  
    }




    @Override
    protected void onResume() {
        super.onResume();
        // 友盟页面统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟页面统计
        MobclickAgent.onPause(this);
    }


}
