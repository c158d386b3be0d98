/*
 * Binds the cache service to Audio85708. On connection it stores the service, sets
 * ignoreTrackChange and asks the service to load a cache file named for this activity. On
 * disconnection it clears that flag and drops playlistHelper.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioPlayerCacheServiceConnection implements ServiceConnection {

	final Audio85708 activity;

	AudioPlayerCacheServiceConnection(Audio85708 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder<?>) service).getService();
		activity.ignoreTrackChange = true;
		activity.audioCacheService.requestLoad("Audio85708_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.ignoreTrackChange = false;
		activity.playlistHelper = null;
	}
}
