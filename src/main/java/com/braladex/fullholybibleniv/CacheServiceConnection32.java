/*
 * Hands the bound audio cache service to Audio85712. On connect it stores the service, marks the
 * cache ready and asks it to load a cache file.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection32 implements ServiceConnection
{
	final Audio85712 audio;
	
	CacheServiceConnection32(final Audio85712 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service)
	{
		// The binder must be a ServiceBinder that wraps an AudioCacheService; any other binder
		// throws ClassCastException here.
		audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		audio.cacheReady = true;
		// The load is requested only after the service is stored and flagged ready.
		audio.audioCacheService.requestLoad("Audio85712_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName name)
	{
		audio.cacheReady = false;
		// On disconnect the cache-ready flag is cleared and the pending load dropped.
		audio.pendingLoad = null;
	}
}
