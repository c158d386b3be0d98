package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives messages broadcast by the AudioCacheService. */
public class Audio85740$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio85740 activity;

	/**
	 * Does nothing apart from reading a flag that is always false.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio85740.isCacheEventHandlingEnabled();
	}
}
