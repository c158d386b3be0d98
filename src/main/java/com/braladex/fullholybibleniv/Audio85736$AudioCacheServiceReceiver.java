package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Has no effect on the screen. Every broadcast it receives is ignored.
 */
public class Audio85736$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio85736 activity;

	@Override 
	public void onReceive(Context context, Intent intent) {
		Audio85736.isCacheUpdateEnabled();
	}
}
