/*
 * Receives the ringtone service's result broadcasts for the Audio85678 screen; neither
 * RINGTONE_SET nor ERROR, nor any other action, changes anything on the activity.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85678$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio85678 activity;

	public Audio85678$SetRingtoneReceiver(Audio85678 audio) {
		super();
		activity = audio;
	}

	@Override
	public void onReceive(final Context unused, final Intent intent)
	{
		final String action = intent.getAction();
		if (!"com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action);
		}
	}
}
