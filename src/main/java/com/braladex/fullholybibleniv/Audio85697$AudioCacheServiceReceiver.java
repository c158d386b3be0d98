package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The receiver ignores every broadcast.
 */
public class Audio85697$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio85697 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here.
	}
}
