package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity reference but acts on no broadcast.
 */
public class Audio85691$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio85691 activity;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final Audio85691 activity2 = this.activity;
	}
}
