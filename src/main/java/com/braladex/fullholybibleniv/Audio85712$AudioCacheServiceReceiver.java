package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives broadcasts from the audio cache service
public class Audio85712$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio85712 activity;

	public Audio85712$AudioCacheServiceReceiver(Audio85712 audio85712) {
		activity = audio85712;
	}

	/**
	 * Plays a track that "download and play" asked for once the cache has it.
	 */
	@Override
    public void onReceive(Context context, Intent intent) {
		if (intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false) && activity.playlist != null) {
			int index = activity.playlist.indexOf(intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI"));
			if (index != -1) {
				activity.playTrack(index);
			}
		}
    }
}
