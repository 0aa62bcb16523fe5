package com.facebook.video.downloader.service.base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.util.List;

/**
 * A started service woken by an alarm. Each start runs scheduleJob() and then calls every checker
 * of the list (made once per service instance) with this service as context and its trigger.
 */
public abstract class AlarmService extends Service {
    private static final String TAG = "AlarmService";

    private List<AlarmChecker> checkerList;
    /**
     * This service's trigger. A separate object, because a class cannot implement an interface
     * nested in itself (javac: cyclic inheritance).
     */
    private final AlarmTrigger trigger = new AlarmTrigger() {
    };

    /** One periodic check the service runs on each start. */
    public interface AlarmChecker {
        void scheduleCheck(Context context, AlarmTrigger trigger);
    }

    /** The service that runs the checkers, passed to each of them; no members so far. */
    public interface AlarmTrigger {
    }

    /**
     * Starts serviceClass with the given action after delayMs. A later call for the same class
     * and action replaces the pending alarm.
     */
    public static void scheduleAlarm(Context context, long delayMs, String action, Class<?> serviceClass) {
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delayMs, pendingIntent);
        }
    }

    protected abstract List<AlarmChecker> createCheckerList();

    /** Hook for the subclass's own scheduling; subclasses call super. */
    public void scheduleJob() {
        Log.d(TAG, "scheduleJob");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        checkerList = createCheckerList();
    }

    /**
     * Sticky: the checkers' listeners live in this service, so it should be restarted if the
     * system kills it (the restart comes with a null intent, which is not read).
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: " + (intent == null ? null : intent.getAction()));
        scheduleJob();
        for (AlarmChecker checker : checkerList) {
            checker.scheduleCheck(this, trigger);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
