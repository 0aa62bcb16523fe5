/*
 * Receives a broadcast and only logs it; it reads no extras and starts no work.
 */
package com.facebook.video.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ShortCutReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("ShortCutReceiver", "onReceive: ");
	}
}
