/*
 * Receiver that maps the broadcast's FROM_URI to an index in the activity playlist and passes it
 * to playTrackAt, but only when AUTOPLAY is true and a playlist is set.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Plays a track that was downloaded, or found already cached, for "download and play".
 */
public class Audio85702$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio85702 audio;

	public Audio85702$AudioCacheServiceReceiver(Audio85702 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String uri = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI");
		if (intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false) && audio.playlist != null) {
			// An index of -1, for a URI outside the playlist, skips playback.
			int index = audio.playlist.indexOf(uri);
			if (index != -1) {
				audio.playTrackAt(index);
			}
		}
	}
}
