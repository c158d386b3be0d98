/*
 * Starts playback when the cache service reports that a track was downloaded or was already
 * cached, but only if the request asked for autoplay. The URI extra is looked up in the activity's
 * current playlist, and that index is passed to the activity's playTrack.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Plays a track that was downloaded, or found already cached, for "download and play" */
public class Audio85705$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio85705 activity;

	public Audio85705$AudioCacheServiceReceiver(Audio85705 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String uri = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI");
		if (intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false) && activity.playlist != null) {
			int index = activity.playlist.indexOf(uri);
			if (index != -1) {
				activity.playTrack(index);
			}
		}
	}
}
