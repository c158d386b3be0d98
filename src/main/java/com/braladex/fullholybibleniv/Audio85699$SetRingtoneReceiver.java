/*
 * Receives the ringtone service's success and error broadcasts while the activity is started; both
 * actions are matched, and neither changes the activity.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85699$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio85699 activity;

	public Audio85699$SetRingtoneReceiver(Audio85699 audio85699) {
		this.activity = audio85699;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.braladex.fullholybibleniv.SetRingtoneService.ERROR"
				.equals(action)) {
		}
	}

}
