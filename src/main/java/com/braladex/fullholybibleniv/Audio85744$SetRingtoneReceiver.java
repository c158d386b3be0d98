/*
 * Receiver that the activity registers in onStart for the ringtone service's RINGTONE_SET and
 * ERROR actions. It keeps a reference to the activity and branches on the action of each intent it
 * receives.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the results of the SetRingtoneService.
 */
public class Audio85744$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio85744 audio;
	
	public Audio85744$SetRingtoneReceiver(Audio85744 audioActivity) {
		this.audio = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action)) {
		}
	}

}
