package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts; it does nothing with what it receives.
 */
public class Audio85729$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio85729 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio85729 activity = this.activity;
    }
}
