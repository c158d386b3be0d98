/*
 * Tracks the binding to the audio cache service. On connect it stores the service, sets
 * cacheServiceBound and asks the service to load this activity's own cache file. On disconnect it
 * clears the flag and drops the reference to playlistLoadTask.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio85711CacheServiceConnection implements ServiceConnection
{
	final Audio85711 activity;

	Audio85711CacheServiceConnection(Audio85711 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		ServiceBinder<?> cacheBinder = (ServiceBinder<?>)service;
		activity.audioCacheService = (AudioCacheService)cacheBinder.getService();
		activity.cacheServiceBound = true;

		activity.audioCacheService.requestLoad("Audio85711_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.cacheServiceBound = false;
		activity.playlistLoadTask = null;
	}
}
