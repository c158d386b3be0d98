package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity field that is never assigned in the code here.
 */
public class Audio85738$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio85738 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio85738 audio = activity;
	}
}
