package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts.
 */
public class Audio85718$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio85718 activity;
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Cache broadcasts are not acted upon
    }
}
