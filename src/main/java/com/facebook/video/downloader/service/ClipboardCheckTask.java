/*
 * Watches the system clipboard for copied text that holds an http URL from one of the sites in
 * JsUtil.passSites. When it finds one, it opens MainActivity with that URL as a text/plain send
 * intent. scheduleCheck hands registration to a worker thread, and each clipboard change runs
 * checkClipboard with the context of the latest registration.
 */
package com.facebook.video.downloader.service;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.video.downloader.MainActivity;
import com.facebook.video.downloader.WtvApplication;
import com.facebook.video.downloader.util.JsUtil;
import com.facebook.video.downloader.util.concurrent.ThreadUtils;

public class ClipboardCheckTask implements AlarmService.AlarmChecker {
    private ClipboardManager.OnPrimaryClipChangedListener clipListener;
    private int checkCount = 0;
    private ClipboardManager clipboardManager;

    public ClipboardCheckTask() {
        // If this is null, registration does nothing and the clipboard is never checked.
        clipboardManager = WtvApplication.getInstance().getClipboardManager();
    }

    @Override
    public void scheduleCheck(final Context context, AlarmService.AlarmTrigger alarmTrigger) {
        Log.d("ClipManagerTAG", "scheduleCheck: ");
        ThreadUtils.postOnWorker(() -> registerListener(context));
    }

    /**
     * Synchronized so that overlapping registrations from worker threads can't both add a listener
     * between the remove and the add.
     */
    private synchronized void registerListener(final Context context) {
        if (clipboardManager != null) {

            // The listener keeps the context passed to the call that registered it; it replaces the previous one.
            if (clipListener != null)
                clipboardManager.removePrimaryClipChangedListener(clipListener);
            clipListener = () -> checkClipboard(context);
            clipboardManager.addPrimaryClipChangedListener(clipListener);

            Log.d("ClipManagerTAG", "run: register clipmanager");
        }
    }

    private void checkClipboard(Context context) {
        if (clipboardManager.getPrimaryClip() == null)
            return;
        ClipData clipData = clipboardManager.getPrimaryClip();
        // Only the first item of the clip is read.
        CharSequence text = clipData.getItemAt(0).getText();
        if (text == null)
            return;
        String url = text.toString();
        Log.d("ClipManagerTAG", "onPrimaryClipChanged: " + url);
        if (url.contains("http")) {
            int i;
            // The first passSites entry found anywhere in the text decides. After it, the method
            // returns whether or not an activity was started.
            for (i = 0; i < JsUtil.passSites.size(); i++) {
                if (url.contains(JsUtil.passSites.get(i))) {

                    final int startIndex = url.indexOf("http");
                    Log.d("ClipManagerTAG", "url" + url);
                    if (startIndex != -1) {
                        url = url.substring(startIndex, url.length());
                        Log.d("ClipManagerTAG", "final url" + url);
                        if (url.isEmpty())
                            return;

                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setAction(Intent.ACTION_SEND);
                        // NEW_TASK is needed because the context passed in need not be an
                        // activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(Intent.EXTRA_TEXT, url);
                        intent.setType("text/plain");
                        context.startActivity(intent);

                        return;
                    }
                    return;
                }
            }

        }

    }
}
