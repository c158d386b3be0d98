/*
 * Receives the ringtone service's result broadcasts: an action other than ringtone-set is compared
 * with the error action, and calling equals on the constants lets a null action pass without an
 * exception.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85737$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio85737 activity;

	public Audio85737$SetRingtoneReceiver(Audio85737 activity) {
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
