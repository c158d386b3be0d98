/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts, registered by
 * Audio85701.onStart and unregistered in onStop. It tells the two actions apart but does nothing
 * for either.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85701$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio85701 activity;

	public Audio85701$SetRingtoneReceiver(Audio85701 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action)) {
				} else if ("com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action)) {
				}
	}
}
