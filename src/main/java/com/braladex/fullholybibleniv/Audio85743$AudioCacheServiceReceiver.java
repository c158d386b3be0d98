/*
 * Reacts to the cache service's download broadcasts, which onStart registers for DOWNLOADED and
 * ALREADY_IN_CACHE. It plays the track only when the broadcast asks for autoplay and its FROM_URI
 * is in the activity's playlist, and it uses that URI's position as the index passed to playTrack.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85743$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio85743 activity;

    public Audio85743$AudioCacheServiceReceiver(Audio85743 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String uri = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI");
        // indexOf returns -1 for a URI that is not in the list, so downloads of tracks from other
        // lists never start playback here.
        if (intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false)
                && activity.playlist != null && activity.playlist.indexOf(uri) != -1) {
            activity.playTrack(activity.playlist.indexOf(uri));
        }
    }
}
