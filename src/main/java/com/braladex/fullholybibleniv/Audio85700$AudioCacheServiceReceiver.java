package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache broadcasts but takes no action on them.
 */
public class Audio85700$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio85700 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio85700.isCacheLogEnabled();
	}
}
