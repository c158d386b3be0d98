/*
 * Receives the RINGTONE_SET and ERROR broadcasts the activity registers it for in onStart, holding
 * the activity it was built with; it only reads each broadcast's action.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85736$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio85736 activity;
	
	public Audio85736$SetRingtoneReceiver(Audio85736 activity) {
		super();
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
