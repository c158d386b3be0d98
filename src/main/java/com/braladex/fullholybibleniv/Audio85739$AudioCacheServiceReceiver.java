package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85739$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio85739 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Reads the activity and a trace flag, and does nothing else on any broadcast.
		Audio85739 audioActivity = this.activity;
		Audio85739.isCacheTraceOn();
	}
}
