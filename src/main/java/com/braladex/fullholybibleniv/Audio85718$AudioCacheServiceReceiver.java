package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts: plays a track that "download and play" asked for once
 * the cache has it.
 */
public class Audio85718$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio85718 activity;
    
    public Audio85718$AudioCacheServiceReceiver(final Audio85718 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false) && activity.playlist != null) {
            final int index = activity.playlist.indexOf(intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI"));
            if (index != -1) {
                activity.playTrack(index);
            }
        }
    }
}
