/*
 * Checks SettingActivity's language spinner: each position stores a language code under KEY, and
 * the stored code decides the spinner position and the strings shown next time. Each test seeds
 * KEY with "en", opens the screen through open and makes its pick through choose. After a pick,
 * forgetLocale undoes the activity's change to the app's resources, so the next screen can appear
 * in the new language only through the stored code. setUp saves the default locale, and tearDown
 * puts it back.
 */
package com.facebook.video.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.webkit.WebView;
import android.widget.Spinner;

import com.facebook.video.downloader.util.SPUtils;
import com.facebook.video.downloader.util.config.Config;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Preference key for the chosen language code; the same key is read from SPUtils and from
     * Config.
     */
    private static final String KEY = "sfwsvsdwf22ff2sdsdf";
    /**
     * The default locale at the start of the test, restored after each pick and at teardown.
     */
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        locale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        // SettingActivity sets the JVM's default locale, which outlives the test.
        Locale.setDefault(locale);
        LocaleList.setDefault(new LocaleList(locale));
    }

    /** Job 12: choosing Español stores "es" and restarts the app on the open page, in Spanish. */
    @Test
    public void choosingSpanishRestartsAppInSpanish() throws Exception {
        // Starting from English puts the spinner at position 0.
        SPUtils.getInstance().put(KEY, "en");
        // Passed to the screen so that the restart can reopen this page.
        String url = "http://facebook.com/v/1";
        ActivityController<SettingActivity> setting = open(url);
        Spinner spinner = setting.get().findViewById(R.id.current_language);
        assertEquals(0, spinner.getSelectedItemPosition());
        choose(spinner, 1);
        assertEquals("es", SPUtils.getInstance().getString(KEY, ""));
        // The pick writes the code to both stores.
        assertEquals("es", Config.get(KEY));
        // Choosing a language finishes the screen and starts MainActivity with a plain-text send
        // intent.
        assertTrue(setting.get().isFinishing());
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, restart.getAction());
        assertEquals("text/plain", restart.getType());
        setting.pause().stop().destroy();
        forgetLocale();

        // Built from the restart intent, the main activity shows Spanish strings and loads the URL
        // the settings screen was opened with.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, restart).setup();
        assertEquals("Inicio", main.get().getString(R.string.title_home));
        WebView web = main.get().findViewById(R.id.webview_main);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        main.pause().stop().destroy();
    }

    /** Português and Bahasa indonesia: position -> code, stored code -> spinner position and the screen's strings. */
    @Test
    public void otherLanguagesMapToTheirCodes() throws Exception {
        // Each case gives a spinner position, the code stored for it and the home title in that
        // language.
        String[][] cases = {{"2", "pt", "Início"}, {"3", "in", "Beranda"}};
        for (String[] c : cases) {
            // Reset to English in each round so that every round starts from position 0.
            SPUtils.getInstance().put(KEY, "en");
            ActivityController<SettingActivity> setting = open(null);
            choose(setting.get().findViewById(R.id.current_language), Integer.parseInt(c[0]));
            assertEquals(c[1], SPUtils.getInstance().getString(KEY, ""));
            setting.pause().stop().destroy();
            forgetLocale();

            // Opened again, the screen reads the stored code back into the spinner position and
            // shows its strings in that language.
            setting = open(null);
            assertEquals(Integer.parseInt(c[0]),
                    ((Spinner) setting.get().findViewById(R.id.current_language)).getSelectedItemPosition());
            assertEquals(c[2], setting.get().getString(R.string.title_home));
            setting.pause().stop().destroy();
        }
    }

    /** Undoes SettingActivity's change of the app's locale, so that only the stored language can apply it. */
    private void forgetLocale() {
        // Puts the saved locale back into the application's resource configuration and into the
        // JVM default.
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Configuration conf = res.getConfiguration();
        conf.setLocale(locale);
        res.updateConfiguration(conf, res.getDisplayMetrics());
        Locale.setDefault(locale);
    }

    private static ActivityController<SettingActivity> open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
        // A null url is put as an extra as it stands; the tests that pass null check only the
        // language.
        return Robolectric.buildActivity(SettingActivity.class, intent.putExtra("current_url", url)).setup();
    }

    /** A user's pick: the spinner's first selection event only arms its listener. */
    private static void choose(Spinner spinner, int position) throws InterruptedException {
        // Drains the selection event fired when the spinner is first laid out, so that the
        // listener handles the pick below.
        Fixtures.idleFor(0);
        spinner.setSelection(position);
        // Delivers the pick's selection event.
        Fixtures.idleFor(0);
    }
}
