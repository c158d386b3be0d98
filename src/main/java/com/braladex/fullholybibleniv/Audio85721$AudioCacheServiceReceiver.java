package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts; onReceive takes no action.
 */
public class Audio85721$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio85721 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio85721 audio = activity;
	}

}
