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
        String action = intent.getAction();
        // The outcome of setting a ringtone is worked out here but not yet shown to the user.
        boolean done = "com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action);
        boolean error = "com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action);
    }
}
