package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives result from attempt to change the device's ringtone, notification, or alarm sound */
public class Audio85705$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio85705 activity;
	
	public Audio85705$SetRingtoneReceiver(Audio85705 activity) {
		super();
		this.activity = activity;
	}
	
	@Override 
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if ("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action)) {
			
			// Nothing to do
			
		} else if ("com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action)) {
			
			// Nothing to do
		}
	}
}
