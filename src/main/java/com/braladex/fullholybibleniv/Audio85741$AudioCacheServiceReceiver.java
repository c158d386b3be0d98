package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85741$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio85741 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // This receiver does nothing with the broadcast; activity is never assigned here.
        Audio85741 ba = activity;
    }
}
