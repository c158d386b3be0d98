/*
 * Gives the Audio85728 screen the bound audio cache service, marks the player ready and asks the
 * cache to load its data file; a disconnect clears readiness and the playlist loader.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {
	final Audio85728 activity;

	AudioCacheServiceConnection(final Audio85728 instance) {
		this.activity = instance;
	}

	@Override
	public final void onServiceConnected(
			final ComponentName componentName,
			final IBinder service) {
		// The binder is cast to ServiceBinder, so binding a service that returns any other binder
		// throws ClassCastException here.
		this.activity.mAudioCache = (AudioCacheService) ((ServiceBinder) service).getService();
		this.activity.mPlayerReady = true;
		this.activity.mAudioCache.requestLoad("Audio85728_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName componentName)  {
		this.activity.mPlayerReady = false;
		this.activity.playlistLoader = null;
	}
}
