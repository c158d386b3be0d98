/*
 * Handles the binding to the audio cache service. On connect it stores the service, sets
 * ignoreTrackChange and asks the service to load this activity's cache file. On disconnect it
 * clears ignoreTrackChange and drops playlistHelper.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection31 implements ServiceConnection
{
	final Audio85710 activity;

	CacheServiceConnection31(Audio85710 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		ServiceBinder<?> cacheBinder = (ServiceBinder<?>)service;
		activity.audioCacheService = (AudioCacheService)cacheBinder.getService();
		activity.ignoreTrackChange = true;

		activity.audioCacheService.requestLoad("Audio85710_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.ignoreTrackChange = false;
		activity.playlistHelper = null;
	}
}
