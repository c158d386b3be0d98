/*
 * Keeps the Audio85713 object given to its constructor and, for each broadcast, compares the
 * intent's action with the ringtone-set action and, only when that does not match, with the error
 * action.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Processing broadcasts from set-ringtone service
public class Audio85713$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio85713 activity;
	
	public Audio85713$SetRingtoneReceiver(Audio85713 activity) {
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
