/*
 * Passes cache-service broadcasts to the owning activity. When a broadcast asks for autoplay and
 * its source URI is in the activity's playlist, that track is played.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85739$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio85739 activity;

	public Audio85739$AudioCacheServiceReceiver(Audio85739 audioActivity) {
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio85739 audioActivity = this.activity;
		String uri = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI");
		// A missing AUTOPLAY extra counts as false. A URI not in the playlist gives -1 and is
		// ignored.
		if (intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false)
				&& audioActivity.playlist != null && audioActivity.playlist.indexOf(uri) != -1) {
			audioActivity.playTrack(audioActivity.playlist.indexOf(uri));
		}
	}
}
