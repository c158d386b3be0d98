/*
 * Listens for SetRingtoneService's success and error broadcasts on behalf of the activity. Both
 * outcomes are matched by action, and neither branch changes any state.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver to receive notification that the ringtone has been set.
 */
public class Audio85694$SetRingtoneReceiver extends BroadcastReceiver {

    /**
     * The activity this receiver was registered by.
     */
    final Audio85694 activity;

    public Audio85694$SetRingtoneReceiver(Audio85694 activity) {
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
