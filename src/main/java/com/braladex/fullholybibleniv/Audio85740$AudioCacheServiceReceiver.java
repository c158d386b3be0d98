/*
 * Plays a track once the cache service reports it downloaded or already cached, provided the
 * broadcast asked for autoplay and the URI is in the activity's playlist.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives messages broadcast by the AudioCacheService. */
public class Audio85740$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio85740 activity;

	public Audio85740$AudioCacheServiceReceiver(Audio85740 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String uri = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI");
		// A null playlist, or a URI the playlist does not contain (indexOf gives -1), leaves
		// playback untouched.
		if (intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false)
				&& this.activity.playlist != null && this.activity.playlist.indexOf(uri) != -1) {
			this.activity.playTrack(this.activity.playlist.indexOf(uri));
		}
	}
}
