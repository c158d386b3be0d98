package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives updates from the cached audio service. */
public class Audio85701$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio85701 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		final Audio85701 activity = this.activity;
	}
}
