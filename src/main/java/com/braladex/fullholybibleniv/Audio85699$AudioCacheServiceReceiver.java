package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver with an empty onReceive; activity is never set here.
 */
public class Audio85699$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio85699 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
