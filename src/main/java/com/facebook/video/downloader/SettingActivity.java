/*
 * Lets the user pick the app language from a spinner and restarts the app in that language.
 * setupLanguageSpinner maps the code saved under the SPUtils key to a spinner position. A later
 * selection runs changeLanguage, which sets the locale on the activity's resources and stores the
 * code in Config and SPUtils. applyLocale then pushes the same locale to the application
 * resources. restartApp relaunches the app's launch activity, carrying the URL passed in as
 * "current_url", and the screen finishes.
 */
package com.facebook.video.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.facebook.video.downloader.util.LogUtils;
import com.facebook.video.downloader.util.SPUtils;
import com.facebook.video.downloader.util.config.Config;
import com.facebook.video.downloader.view.fragment.BaseLogActivity;

import java.util.ArrayList;
import java.util.Locale;

public class SettingActivity extends BaseLogActivity {
    private ImageView backButton;
    private RelativeLayout languageLayout;
    private Spinner languageSpinner;
    private ArrayAdapter<String> languageAdapter;
    /**
     * False until the first onItemSelected call, which the spinner makes by itself after the
     * adapter and selection are set; only later calls count as user choices.
     */
    private boolean spinnerReady;
    private ArrayList<String> languages;
/**
 * Written by changeLanguage and read by applyLocale, so applyLocale is only meaningful after
 * changeLanguage has set it.
 */
private Locale locale;
    /**
     * Taken from the "current_url" extra and handed back through restartApp; it is null when the
     * extra is absent.
     */
    private String currentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        languageLayout = findViewById(R.id.language_layout);
        languageSpinner = findViewById(R.id.current_language);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this::onBackClick);
        setupLanguageSpinner();
        readCurrentUrl();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void readCurrentUrl() {
        currentUrl = getIntent().getStringExtra("current_url");
    }

    private void setupLanguageSpinner() {

        // The order here must match the position switches in this method and in changeLanguage: 0
        // en, 1 es, 2 pt, 3 in.
        languages = new ArrayList<>();
        languages.add("English");
        languages.add("Español");
        languages.add("Português");
        languages.add("Bahasa indonesia");

        // Stays -1 when no code is saved or the code is unknown, and then the spinner keeps its
        // default first item.
        int selectedPosition = -1;

        String savedLanguage = SPUtils.getInstance().getString("sfwsvsdwf22ff2sdsdf", "");
        Log.d("setLanguage2", "initLanguage: " + savedLanguage);
        switch (savedLanguage) {
            case "en":
                selectedPosition = 0;
                break;
            case "es":
                selectedPosition = 1;
                break;
            case "pt":
                selectedPosition = 2;
                break;
            case "in":
                selectedPosition = 3;
                break;
        }

        languageAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                languages);
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(languageAdapter);

        if (selectedPosition != -1) {
            languageSpinner.setSelection(selectedPosition);
        }
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // E.g. opening the screen triggers one callback that only sets the flag; picking
                // "Español" afterwards applies "es", relaunches the app and closes this screen.
                if (spinnerReady) {
                    changeLanguage(position);
                    restartApp();
                    finish();
                } else {
                    spinnerReady = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


    }

    private void changeLanguage(int position) {
        Resources resources = getResources();
        if (resources == null) {
            return;
        }
        Configuration configuration = resources.getConfiguration();
        if (configuration == null) {
            return;
        }

        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        String languageCode = null;
        // Positions outside 0 to 3 fall back to the device default locale and its language code.
        switch (position) {
            case 0:
                configuration.locale = Locale.ENGLISH;
                languageCode = "en";
                break;
            case 1:
                configuration.locale = new Locale("es");
                languageCode = "es";
                break;
            case 2:
                configuration.locale = new Locale("pt");
                languageCode = "pt";
                break;
            case 3:
                configuration.locale = new Locale("in");
                languageCode = "in";
                break;
            default:
                configuration.locale = Locale.getDefault();
                languageCode = Locale.getDefault().getLanguage();
        }

        LogUtils.logChangeLanguage(languageCode);
        locale = configuration.locale;
        Log.d("language", "setLanguage11: "+languageCode);
        // Updates the activity's resources first; the code is then saved in both Config and
        // SPUtils, and applyLocale repeats the change on the application resources.
        resources.updateConfiguration(configuration, displayMetrics);
        Config.set("sfwsvsdwf22ff2sdsdf", languageCode);
        SPUtils.getInstance().put("sfwsvsdwf22ff2sdsdf", languageCode);
        applyLocale(this);
    }

    public void applyLocale(Context context) {

        Resources res = context.getApplicationContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        // On Android N and above the locale list and the JVM default locale are also replaced, so
        // code that reads the defaults sees the new language.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            conf.setLocales(localeList);
            context.getApplicationContext().createConfigurationContext(conf);
            Locale.setDefault(locale);
        }
        res.updateConfiguration(conf, dm);

    }
    /**
     * Does nothing when the package has no launch intent. Otherwise CLEAR_TASK with NEW_TASK
     * removes the existing task, so every screen is rebuilt under the new locale.
     */
    public void restartApp() {
        Intent intent = WtvApplication.getInstance().getPackageManager().getLaunchIntentForPackage(WtvApplication.getInstance().getPackageName());
        if (intent != null) {
            // MainActivity reads EXTRA_TEXT from a SEND intent, so the open page comes back.
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, currentUrl);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            WtvApplication.getInstance().startActivity(intent);
        }
    }

}
