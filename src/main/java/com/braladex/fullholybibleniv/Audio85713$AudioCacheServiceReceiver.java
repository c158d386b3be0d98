package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives broadcasts from the audio cache service
public class Audio85713$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio85713 activity;

	public Audio85713$AudioCacheServiceReceiver(Audio85713 audio85713) {
		activity = audio85713;
	}

	/**
	 * Plays a track that "download and play" asked for once the cache has it.
	 */
	@Override
    public void onReceive(Context context, Intent intent) {
		// Without the AUTOPLAY extra, a broadcast only reports caching and plays nothing.
		if (intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false) && activity.playlist != null) {
			int index = activity.playlist.indexOf(intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI"));
			// A URI that is not in the current playlist is ignored.
			if (index != -1) {
				activity.playTrack(index);
			}
		}
    }
}
