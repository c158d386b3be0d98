/*
 * Receives the two result broadcasts that SetRingtoneService sends after setRingtone starts it,
 * and keeps the activity it was built with. onStart registers the receiver and onStop unregisters
 * it, which pairs each registration with one release.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85743$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio85743 activity;
    
    /**
     * The result broadcasts are received but not acted on.
     */
    public Audio85743$SetRingtoneReceiver(Audio85743 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action)) {
            
        } else if ("com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action)) {
            
        }
    }
}
