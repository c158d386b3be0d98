/*
 * Stores the Audio85715 object given to its constructor and, per set-ringtone service broadcast,
 * matches the intent's action against the ringtone-set action and, failing that, the error action.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85715$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio85715 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action)) {

		}
		else if ("com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action)) {

		}
	}

	public Audio85715$SetRingtoneReceiver(Audio85715 audio85715) {
		super();
		activity = audio85715;
	}
}
