/*
 * Receiver for the ringtone service's RINGTONE_SET and ERROR broadcasts. onReceive only reads the
 * action and changes nothing on screen.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles ringtone setting service-related broadcast messages.
 *
 */
public class Audio85689$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Activity reference kept from the constructor; onReceive does not use it.
	 */
	final Audio85689 audio;
	public Audio85689$SetRingtoneReceiver(Audio85689 audio) {
		super();
		this.audio=audio;
	}
	/** {@inheritDoc} */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Both the set and error results are received but cause no UI change; the comparison
		// result is unused.
		if (!"com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action);
		}
	}
	
}
