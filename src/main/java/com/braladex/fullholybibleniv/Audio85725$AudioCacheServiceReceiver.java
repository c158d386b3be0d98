package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Has no constructor that sets activity, so that field stays null.
 */
public class Audio85725$AudioCacheServiceReceiver extends BroadcastReceiver {
    @Override 
    public void onReceive(Context context, Intent intent) {
        // cache broadcasts need no handling in this activity
    }

    Audio85725 activity;
}
