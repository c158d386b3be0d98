/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts and keeps a reference to
 * the audio activity. The activity registers it in onStart and unregisters it in onStop.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85691$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio85691 activity;
	
	public Audio85691$SetRingtoneReceiver(final Audio85691 activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Note: this Receiver is registered in onStart() and unregistered in onStop().
		final String action = intent.getAction();
		
		if (!"com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action);
		}
	}	
}
