package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts: a track downloaded (or already cached) for "download and
 * play" is played if it is in this list.
 */
public class Audio85733$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio85733 activity;

    public Audio85733$AudioCacheServiceReceiver(Audio85733 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String uri = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI");
        // Only autoplay broadcasts act, and only for a URI in the playlist; any other URI gets
        // index -1 and plays nothing.
        if (intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false)
                && activity.mPlaylist != null && activity.mPlaylist.indexOf(uri) != -1) {
            activity.playTrack(activity.mPlaylist.indexOf(uri));
        }
    }
}
