/*
 * Plays a track once the cache service reports it: when the broadcast asks for autoplay and its
 * source URI is in the screen's playlist, the track at that index is played.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85737$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio85737 activity;

	public Audio85737$AudioCacheServiceReceiver(Audio85737 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio85737 audio = activity;
		String uri = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI");
		// A missing AUTOPLAY extra counts as false, and a URI that is not in the playlist gives
		// index -1, so nothing plays.
		if (intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false)
				&& audio.playlist != null && audio.playlist.indexOf(uri) != -1) {
			audio.playTrack(audio.playlist.indexOf(uri));
		}
	}
}
