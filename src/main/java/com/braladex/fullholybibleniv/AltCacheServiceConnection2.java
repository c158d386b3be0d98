/*
 * Binds the cache service into an Audio85705 activity. On connect it stores the service, marks the
 * player ready and asks it to load this activity's own cache file. On disconnect it clears the
 * ready flag and drops the track list helper.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection2 implements ServiceConnection {
	final Audio85705 audio;

	AltCacheServiceConnection2(Audio85705 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		audio.playerReady = true;
		audio.audioCacheService.requestLoad("Audio85705_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.playerReady = false;
		audio.trackListHelper = null;
	}
}
