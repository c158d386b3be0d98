/*
 * Listens for the ringtone service's two result broadcasts, RINGTONE_SET and ERROR. Audio85718
 * registers it in onStart and unregisters it in onStop, and it keeps a reference to the activity
 * it was built with.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85718$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio85718 activity;

    public Audio85718$SetRingtoneReceiver(final Audio85718 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        // Neither result is acted upon
        if (!"com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action);
        }
    }
}
