/*
 * Binds Audio85713 to the audio cache service, keeping the service and a ready flag, and on
 * connect asks it to load this screen's own cache file.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection33
		implements ServiceConnection {

	CacheServiceConnection33(Audio85713 context) {
		activity = context;
	}

	public final void onServiceConnected(ComponentName classname, IBinder binder) {
		// The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
		// throw ClassCastException.
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		activity.cacheReady = true;
		activity.audioCacheService.requestLoad("Audio85713_cache.dat");
	}

	/**
	 * On disconnect the ready flag is cleared before the pending load is dropped.
	 */
	public final void onServiceDisconnected(ComponentName classname) {
		activity.cacheReady = false;
		activity.pendingLoad = null;
	}

	private final Audio85713 activity;
}
