/*
 * Starts playback of a track once the cache service reports it downloaded or already cached. This
 * happens only when the broadcast carries AUTOPLAY true and the activity has a playlist, and the
 * FROM_URI extra is looked up in that playlist to find the index to play.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Plays a track that "download and play" asked for once the cache has it.
 */
public class Audio85711$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio85711 activity;

    public Audio85711$AudioCacheServiceReceiver(Audio85711 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio85711 theActivity = this.activity;
        if (intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false) && theActivity.playlist != null) {
            int index = theActivity.playlist.indexOf(intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI"));
            if (index != -1) {
                theActivity.playTrackAt(index);
            }
        }
    }

}
