/*
 * Receiver for the two SetRingtoneService results, RINGTONE_SET and ERROR; both branches are
 * empty, so neither outcome changes the activity.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver to receive notification that the ringtone has been set.
 */
public class Audio85695$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio85695 activity;

    public Audio85695$SetRingtoneReceiver(Audio85695 audio85695) {
        this.activity = audio85695;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // Putting the constant first keeps a null action from throwing; any other action falls
        // through both tests.
        if ("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action)) {

        } else if ("com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action)) {

        }
    }
}
