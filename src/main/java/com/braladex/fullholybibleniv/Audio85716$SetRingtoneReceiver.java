/*
 * Receives ringtone broadcasts for an Audio85716 activity. onReceive reads the intent action and
 * compares it with the ringtone-set and error actions; no branch uses the activity or changes any
 * state.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85716$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio85716 activity;

    public Audio85716$SetRingtoneReceiver(Audio85716 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action);
        }
    }
}
