package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds a back-reference to the activity and ignores every broadcast it receives.
 */
public class Audio85703$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio85703 audio;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
