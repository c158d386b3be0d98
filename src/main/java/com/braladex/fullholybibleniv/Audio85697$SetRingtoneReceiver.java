/*
 * Holds the activity it was built with and matches the two result actions of SetRingtoneService,
 * RINGTONE_SET and ERROR, which onStart registers it for.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85697$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio85697 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action)) {

		}
		else if ("com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action)) {

		}
	}

	public Audio85697$SetRingtoneReceiver(Audio85697 audio85697) {
		super();
		activity = audio85697;
	}
}
