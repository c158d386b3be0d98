package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio85711CacheServiceConnection implements ServiceConnection
{
	final Audio85711 activity;

	Audio85711CacheServiceConnection(Audio85711 p1)
	{
		activity = p1;
	}

	@Override
	public final void onServiceConnected(ComponentName p1, IBinder p2)
	{
		ServiceBinder<?> cacheBinder = (ServiceBinder<?>)p2;
		activity.audioCacheService = (AudioCacheService)cacheBinder.getService();
		activity.cacheServiceBound = true;

		// The cache file name is distinct from Audio85710's, so the two activities keep separate
		// cache data.
		activity.audioCacheService.requestLoad("Audio85711_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName p1)
	{
		activity.cacheServiceBound = false;
		// The flag is cleared before the teardown call.
		activity.playlistLoadTask = null;
	}
}
