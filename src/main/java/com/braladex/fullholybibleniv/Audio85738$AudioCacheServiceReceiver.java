/*
 * Plays a track once the cache service reports it downloaded or already cached. It acts only when
 * the broadcast asked for autoplay and the URI is in the activity's current playlist.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85738$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio85738 activity;

	public Audio85738$AudioCacheServiceReceiver(Audio85738 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio85738 audio = activity;
		String uri = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI");
		// A URI missing from the playlist gives indexOf -1, so nothing plays, and a null playlist
		// skips the lookup entirely.
		if (intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false)
				&& audio.playlist != null && audio.playlist.indexOf(uri) != -1) {
			audio.playTrack(audio.playlist.indexOf(uri));
		}
	}
}
