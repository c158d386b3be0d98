package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives broadcasts from the audio cache service */
public class Audio85705$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio85705 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio85705.logsCache();
	}
}
