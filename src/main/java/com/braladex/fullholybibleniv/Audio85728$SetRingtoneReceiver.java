/*
 * Receives ringtone broadcasts for an Audio85728 activity. The ringtone-set and error actions each
 * match an empty branch, so every action leaves the activity and its state unchanged.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85728$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio85728 activity;

    public Audio85728$SetRingtoneReceiver(Audio85728 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
