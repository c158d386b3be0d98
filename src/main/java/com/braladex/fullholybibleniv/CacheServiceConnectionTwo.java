/*
 * Binds Audio85714 to the audio cache service, storing it and a bound flag, and on connect asks it
 * to load this screen's cache file.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionTwo
		implements ServiceConnection {

	CacheServiceConnectionTwo(Audio85714 context) {
		activity = context;
	}

	public final void onServiceConnected(ComponentName classname, IBinder binder) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		activity.audioServiceBound = true;
		activity.audioCacheService.requestLoad("Audio85714_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName classname) {
		activity.audioServiceBound = false;
		// A disconnect also drops the screen's playlist loader through a static helper.
		Audio85714.clearPlaylistLoader(activity);
	}

	private final Audio85714 activity;
}
