package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives messages broadcast by the SetRingtoneService. */
public class Audio85740$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio85740 activity;
	
	public Audio85740$SetRingtoneReceiver(Audio85740 activity) {
		this.activity = activity;
	}

	/**
	 * Both actions are received but neither produces a UI change.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Get the action from the intent
		String action = intent.getAction();
		
		if ("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do when the ringtone was set
		} else if ("com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not reported to the user
		}
	}
}
