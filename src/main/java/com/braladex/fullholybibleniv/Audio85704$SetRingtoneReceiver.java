package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives result from attempt to change the device's ringtone, notification, or alarm sound */
public class Audio85704$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio85704 activity;
	
	public Audio85704$SetRingtoneReceiver(Audio85704 activity) {
		super();
		this.activity = activity;
	}
	
	@Override 
	public void onReceive(Context context, Intent intent) {

		// Both results are received but not acted on. The receiver is still registered in onStart
		// and removed in onStop.
		String action = intent.getAction();

		if ("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action)) {
			
			// Nothing to do
			
		} else if ("com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action)) {
			
			// Nothing to do
		}
	}
}
