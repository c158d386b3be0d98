/*
 * Broadcast receiver holding the audio list activity; the activity registers it in onStart for the
 * ringtone service's set and error actions and unregisters it in onStop.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85690$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio85690 activity;

	public Audio85690$SetRingtoneReceiver(Audio85690 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
    }
}
