/*
 * Starts playback on the owning Audio85716 object when an audio cache service broadcast sets
 * AUTOPLAY and its FROM_URI matches an entry in that object's current playlist.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Plays a track that "download and play" asked for once the cache has it.
 */
public class Audio85716$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio85716 activity;

    public Audio85716$AudioCacheServiceReceiver(Audio85716 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio85716.cacheLoggingEnabled();
        // An absent AUTOPLAY extra reads as false and a null playlist skips the lookup; an index
        // of -1 means no match.
        if (intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false) && activity.playlist != null) {
            int index = activity.playlist.indexOf(intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI"));
            if (index != -1) {
                activity.playTrack(index);
            }
        }
    }
}
