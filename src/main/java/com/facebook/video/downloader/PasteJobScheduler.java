/*
 * Watches the clipboard for shared links once the job starts and opens MainActivity with the link.
 * onStartJob posts a Runnable to a worker thread, which registers clipListener on the shared
 * clipboardManager; each primary-clip change then runs processClipboard. That method keeps a clip
 * only when its first item's text contains "http" and one of JsUtil.passSites. It then cuts the
 * text from the first "http" onward and sends it to MainActivity as an ACTION_SEND text/plain
 * extra. onDestroy removes the listener, so a clip is only handled between a started job and the
 * service being destroyed.
 */
package com.facebook.video.downloader;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.facebook.video.downloader.util.JsUtil;
import com.facebook.video.downloader.util.concurrent.ThreadUtils;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PasteJobScheduler extends JobService {

	private String logTag = "TestJobScheduler";

	/**
	 * Static, so it is read from the application once, when the class is first loaded, and shared
	 * by every instance of the service.
	 */
	private static ClipboardManager clipboardManager = WtvApplication.getInstance().getClipboardManager();

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(logTag, "===onCreate===");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (clipboardManager != null) {
			clipboardManager.removePrimaryClipChangedListener(clipListener);
		}
		Log.d(logTag, "===onDestroy===");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(logTag, "===onStartCommand===");
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Assigned on the worker thread in onStartJob and removed in onDestroy; it holds only the most
	 * recently registered listener.
	 */
	private ClipboardManager.OnPrimaryClipChangedListener clipListener;

	/**
	 * Returning true tells JobScheduler the work continues after this method returns; the real
	 * work is the listener, which stays registered after the Runnable finishes.
	 */
	@Override
	public boolean onStartJob(final JobParameters params) {
		Log.d(logTag, "===onStartJob===");
		ThreadUtils.postOnWorker(new Runnable() {
			// Reads only the first item of the primary clip; a clip with no text (for example an
			// image or intent clip) returns with no effect.
			private void processClipboard() {

				if (clipboardManager.getPrimaryClip() != null) {
					ClipData clipdata = clipboardManager.getPrimaryClip();
					CharSequence text = clipdata.getItemAt(0).getText();
					if (text == null) {
						return;
					}
					String url = text.toString();
					Log.d(logTag, "onPrimaryClipChanged: " + url);

					if (url.contains("http")) {
						for (int i = 0; i < JsUtil.passSites.size(); i++) {
							if (url.contains(JsUtil.passSites.get(i))) {
								int position = url.indexOf("http");
								Log.d("position", "" + position);
								Log.d("url", "" + url);
								String finalUrl = url.substring(position, url.length());
								Log.d("final url", "" + finalUrl);
								if (!finalUrl.isEmpty()) {


									Intent homepageIntent = new Intent(PasteJobScheduler.this, MainActivity.class);
									homepageIntent.setAction(Intent.ACTION_SEND);
									// Required because a service is not an Activity context.
									homepageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									homepageIntent.putExtra(Intent.EXTRA_TEXT, finalUrl);
									homepageIntent.setType("text/plain");
									startActivity(homepageIntent);
								}
								// Stops at the first matching site, so at most one activity is
								// started per clip change, however many sites match.
								return;

							}
						}
					}
				}
			}

			@Override
			public void run() {
				if (clipboardManager != null) {
					// Each clip change calls processClipboard; the reference is kept in the field
					// so onDestroy can unregister the same object.
					clipListener = () -> processClipboard();
					clipboardManager.addPrimaryClipChangedListener(clipListener);
					Log.d(logTag, "run: register clipmanager");
				}
			}
		});
		return true;
	}

	/**
	 * Returning false asks JobScheduler not to reschedule the job when it is stopped.
	 */
	@Override
	public boolean onStopJob(JobParameters params) {
		Log.d(logTag, "===onStopJob===");
		return false;
	}


}
