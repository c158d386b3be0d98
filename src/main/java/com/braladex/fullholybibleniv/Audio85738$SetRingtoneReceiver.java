/*
 * Receives the set-ringtone service's RINGTONE_SET and ERROR broadcasts, which the activity
 * registers it for in onStart. onReceive compares the action name and changes no state.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85738$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio85738 activity;

	public Audio85738$SetRingtoneReceiver(Audio85738 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action);
		}
	}
}
