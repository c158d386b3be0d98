/*
 * Holds the Audio85710 object given at construction and, for each set-ringtone service broadcast,
 * checks the intent's action first against the ringtone-set action and then against the error
 * action.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85710$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio85710 activity;
	
	public Audio85710$SetRingtoneReceiver(Audio85710 audio85710) {
		activity = audio85710;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
