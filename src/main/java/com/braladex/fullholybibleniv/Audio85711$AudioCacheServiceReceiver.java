package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Unused receiver; onReceive does nothing.
 */
public class Audio85711$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio85711 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio85711 theActivity = this.activity;
    }

}
