package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionTwo
		implements ServiceConnection {

	CacheServiceConnectionTwo(Audio85714 context) {
		activity = context;
	}

	/**
	 * The cache is marked ready before loading; entries come from this activity's own file.
	 */
	public final void onServiceConnected(ComponentName classname, IBinder binder) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		activity.cacheReady = true;
		activity.audioCacheService.load("Audio85714_cache.dat");
		Audio85714.refreshState();
	}

	public final void onServiceDisconnected(ComponentName classname) {
		activity.cacheReady = false;
		activity.synchronizeCache();
		Audio85714.refreshState();
	}

	private final Audio85714 activity;
}
