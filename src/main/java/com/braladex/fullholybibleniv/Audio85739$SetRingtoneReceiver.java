/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity, which
 * registers it in onStart and unregisters it in onStop. Neither action changes any state.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85739$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio85739 activity;
	
	public Audio85739$SetRingtoneReceiver(Audio85739 audioActivity) {
		activity = audioActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
