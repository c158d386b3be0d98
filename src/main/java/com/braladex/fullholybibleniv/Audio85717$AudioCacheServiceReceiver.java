package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache broadcasts but does nothing with them.
 */
public class Audio85717$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio85717 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio85717.cacheLoggingEnabled();
    }
}
