/*
 * Receives ringtone broadcasts for an Audio85719 activity. onReceive compares the intent action
 * with the ringtone-set and error actions and changes no state on either result.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85719$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio85719 activity;
	
	 public Audio85719$SetRingtoneReceiver(Audio85719 audio) {
		super();
		this.activity = audio;
	}

	@Override
	 public void onReceive(Context context, Intent intent) {
		 String action = intent.getAction();

		 if (!"com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action)) {
			 "com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action);
		 }
	}
}
