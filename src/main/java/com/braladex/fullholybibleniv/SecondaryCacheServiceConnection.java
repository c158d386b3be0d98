/*
 * Binds Audio85689 to the cache service. On connect it stores the service, sets hasPendingPlay and
 * asks the service to load Audio85689_cache.dat. On disconnect it clears hasPendingPlay and drops
 * playlistLoader.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryCacheServiceConnection implements ServiceConnection {
	final Audio85689 audio;

	SecondaryCacheServiceConnection(Audio85689 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
		audio.hasPendingPlay = true;

		// audioCacheService is already assigned when the load is requested.
		audio.audioCacheService.requestLoad("Audio85689_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.hasPendingPlay = false;
		audio.playlistLoader = null;
	}
}
