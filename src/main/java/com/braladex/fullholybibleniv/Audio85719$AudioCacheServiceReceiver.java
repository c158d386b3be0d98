package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts: plays a track that "download and play" asked for once the
 * cache has it.
 */
public class Audio85719$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio85719 activity;

	public Audio85719$AudioCacheServiceReceiver(Audio85719 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio85719 audio = activity;
		// Only broadcasts carrying AUTOPLAY set to true act, and only once a playlist exists. The
		// URI is looked up in this screen's list, so a download of a track from another list is
		// ignored.
		if (intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false) && audio.playlist != null) {
			int index = audio.playlist.indexOf(intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI"));
			// A URI that is not in the current playlist gives -1, and nothing is played.
			if (index != -1) {
				audio.playTrack(index);
			}
		}
	}

}
