package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives broadcasts from the audio cache service
public class Audio85712$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio85712 activity;

	/**
	 * Every broadcast is ignored; the activity field is never read.
	 */
	@Override
    public void onReceive(Context context, Intent intent) {
    }
}
