package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives nothing useful: onReceive only reads the activity field.
 */
public class Audio85709$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio85709 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio85709 activity = this.activity;
	}
}
