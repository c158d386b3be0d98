/*
 * Receives ringtone-service results for the list activity, which constructs it with itself,
 * registers it in onStart for the ringtone-set and error actions and unregisters it in onStop.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85725$SetRingtoneReceiver extends BroadcastReceiver {

    public Audio85725$SetRingtoneReceiver(Audio85725 audioList) {
		activity = audioList;
	}

	@Override 
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if (!"com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action);
        }
    }

    final Audio85725 activity;
}
