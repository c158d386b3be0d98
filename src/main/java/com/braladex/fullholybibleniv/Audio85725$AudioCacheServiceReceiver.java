package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85725$AudioCacheServiceReceiver extends BroadcastReceiver {

    public Audio85725$AudioCacheServiceReceiver(Audio85725 audioList) {
		activity = audioList;
	}

    @Override 
    public void onReceive(Context context, Intent intent) {
        // A track downloaded (or already cached) for "download and play" is played if it is in
        // this list.
        String uri = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI");
        if (intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false)
                && activity.playlist != null && activity.playlist.indexOf(uri) != -1) {
            activity.playTrackAt(activity.playlist.indexOf(uri));
        }
    }

    Audio85725 activity;
}
