package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85743$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio85743 activity;

    public Audio85743$AudioCacheServiceReceiver(Audio85743 ba) {
        activity = ba;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio85743 ba = activity;
        String uri = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI");
        // Playback starts only when the broadcast asks for autoplay and the cached URI is in this
        // playlist; other URIs are ignored.
        if (intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false)
                && ba.playlist != null && ba.playlist.indexOf(uri) != -1) {
            ba.playTrack(ba.playlist.indexOf(uri));
        }
    }
}
