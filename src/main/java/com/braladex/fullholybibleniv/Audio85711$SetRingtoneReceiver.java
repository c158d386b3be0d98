/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts; the activity registers it in
 * onStart and unregisters it in onStop, so it only hears results while the screen is started.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85711$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio85711 activity;
    
    public Audio85711$SetRingtoneReceiver(Audio85711 activity) {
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
