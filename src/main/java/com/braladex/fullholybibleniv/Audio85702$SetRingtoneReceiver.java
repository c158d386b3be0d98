/*
 * Receiver for SetRingtoneService outcomes that tells RINGTONE_SET from ERROR but takes no action
 * on either, and ignores any other action.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85702$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio85702 audio;

    public Audio85702$SetRingtoneReceiver(Audio85702 audio) {
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Both tests compare against constants first, so a null action matches neither without
        // throwing.
        if ("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
