/*
 * Checks the clipboard watch: a service or a job registers a clipboard listener, and copying text
 * that holds a link to one of the sites in JsUtil.passSites starts MainActivity. The started
 * intent is a plain-text send carrying the text from the link on. waitForRegistration polls for
 * "run: register clipmanager" log lines under a tag, so copying begins only once a listener is in
 * place. assertOpened takes the next started activity and checks it, so a later assertNull proves
 * that no second page opened. The first test follows the whole chain from MainActivity's start
 * through the alarm, AlarmService and PeriodJobService.
 */
package com.facebook.video.downloader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;

import com.facebook.video.downloader.Fixtures;
import com.facebook.video.downloader.MainActivity;
import com.facebook.video.downloader.PasteJobScheduler;
import com.facebook.video.downloader.util.JsUtil;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ClipboardWatchTest {
    private Application app;
    private ClipboardManager clipboard;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        app = RuntimeEnvironment.getApplication();
        clipboard = app.getSystemService(ClipboardManager.class);
    }

    /** Job 14: the start arms the alarm; its service schedules the job and watches for config sites; the job re-arms. */
    @Test
    public void startWatchesClipboardForConfigSites() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The site list fills only once the config is loaded; the test needs at least two sites,
        // because it reads index 1 below.
        Fixtures.waitFor("config", () -> !JsUtil.passSites.isEmpty(), 10000);
        main.pause().stop().destroy();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // The start left an alarm whose PendingIntent targets AlarmService, and its saved intent
        // is reused to start the service.
        PendingIntent operation = shadowOf(alarms).peekNextScheduledAlarm().operation;
        Intent alarm = shadowOf(operation).getSavedIntent();
        assertEquals(AlarmService.class.getName(), alarm.getComponent().getClassName());
        // Empties the queue of activities the launch started, so that later checks see only what
        // the copies open.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the launch started
        }
        // Started twice (each app start and each job re-arms it): one copy still opens one page.
        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class, alarm).create().startCommand(0, 1);
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // Starting the service scheduled PeriodJobService with the job scheduler.
        assertEquals(PeriodJobService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
        waitForRegistration("ClipManagerTAG", 1);
        // A second start registers again, and waitForRegistration waits for at least two
        // registrations.
        service.startCommand(0, 2);
        waitForRegistration("ClipManagerTAG", 2);
        String site = JsUtil.passSites.get(1);
        copy("look http://" + site + "/v/1");
        // Only the text from "http" on is sent, without the leading word.
        assertOpened("http://" + site + "/v/1");
        copy("http://example.org/v/1");
        copy(site + "/v/1");
        // Neither a link to another host nor the site written without "http" opens a page, and the
        // first copy opened only one.
        assertNull(shadowOf(app).getNextStartedActivity());

        alarms.cancel(operation);
        // With the alarm cancelled, running the job sets a new alarm whose intent has the
        // APPLICATION_START action.
        Robolectric.buildService(PeriodJobService.class).create().get().onStartJob(null);
        assertEquals("APPLICATION_START",
                shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getAction());
    }

    /** The first matching site decides and one copy opens one page, from "http" on; a clip without text is ignored. */
    @Test
    public void checkOpensOnePageFromHttpOn() throws Exception {
        // Two sites, both named in the clip below ahead of its link.
        JsUtil.passSites.addAll(Arrays.asList("a.com", "b.com"));
        new ClipboardCheckTask().scheduleCheck(app, null);
        waitForRegistration("ClipManagerTAG", 1);
        // The site names appear before the link, yet what is sent starts at "https" and keeps the
        // trailing " now".
        copy("b.com, a.com: watch https://b.com/v?x=1 now");
        assertOpened("https://b.com/v?x=1 now");
        assertNull(shadowOf(app).getNextStartedActivity());
        // A clip that holds only an intent has no text, and starts nothing.
        clipboard.setPrimaryClip(ClipData.newIntent("i", new Intent()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** PasteJobScheduler: a started job watches the clipboard the same way. */
    @Test
    public void pasteJobWatchesClipboard() throws Exception {
        JsUtil.passSites.add("a.com");
        // onStartJob returns true and sets up the same watch under its own log tag.
        assertTrue(Robolectric.buildService(PasteJobScheduler.class).create().get().onStartJob(null));
        waitForRegistration("TestJobScheduler", 1);
        copy("see http://a.com/v/2");
        assertOpened("http://a.com/v/2");
        copy("http://c.org/v/2");
        // A link to another host opens nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void copy(String text) {
        clipboard.setPrimaryClip(ClipData.newPlainText("t", text));
    }

    private void assertOpened(String url) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertEquals(url, intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Polls until the tag has at least count registration lines; "at least" lets earlier
     * registrations in the same test still count.
     */
    private static void waitForRegistration(String tag, int count) throws InterruptedException {
        Fixtures.waitFor("clipboard listener", () -> ShadowLog.getLogsForTag(tag).stream()
                .filter(l -> l.msg.equals("run: register clipmanager")).count() >= count, 5000);
    }
}
