/*
 * Reacts to audio cache service broadcasts by starting playback on the owning Audio85710 object
 * when the intent asks for autoplay and names a URI that is in that object's current playlist.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Plays a track that "download and play" asked for once the cache has it.
 */
public class Audio85710$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio85710 activity;

	public Audio85710$AudioCacheServiceReceiver(Audio85710 audio85710) {
		activity = audio85710;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio85710 activity = this.activity;
		// A missing AUTOPLAY extra counts as false, and a null playlist skips the lookup.
		if (intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false) && activity.playlist != null) {
			int index = activity.playlist.indexOf(intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI"));
			if (index != -1) {
				activity.playTrackAt(index);
			}
		}
	}
}
