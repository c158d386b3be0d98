/*
 * Receives the two results SetRingtoneService broadcasts, RINGTONE_SET and ERROR, and tells them
 * apart by action. The activity registers it in onStart and drops it in onStop.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85709$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio85709 activity;
	
	public Audio85709$SetRingtoneReceiver(Audio85709 audio85709) {
		activity = audio85709;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Only these two actions are in the filter the activity registers, so no other action
		// reaches here.
		if ("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
