package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity reference but takes no action on any broadcast.
 */
public class Audio85690$AudioCacheServiceReceiver
    extends BroadcastReceiver {
   Audio85690 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio85690 audio = activity;
    }
}
