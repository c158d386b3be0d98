/*
 * Holds the activity and is registered in onStart for the ringtone service's success and error
 * actions; onReceive only reads the action and changes no state.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85700$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio85700 activity;

	public Audio85700$SetRingtoneReceiver(Audio85700 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Both results are accepted without further action
		if (!"com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action);
		}
	}
}
