/*
 * Tracks the cache service connection for audio. On connect it stores the service, sets
 * serviceRunning and asks the service to load Audio85716_cache.dat. On disconnect it clears
 * serviceRunning and the playlist loader.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection35 implements ServiceConnection
{
	final Audio85716 audio;

	CacheServiceConnection35(Audio85716 audio)
	{
		super();
		this.audio = audio;
	}

	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		audio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
		audio.serviceRunning = true;
		audio.cacheService.requestLoad("Audio85716_cache.dat");
		Audio85716.cacheLoggingEnabled();
	}

	public final void onServiceDisconnected(ComponentName componentname)
	{
		audio.serviceRunning = false;
		Audio85716.clearPlaylistLoader(audio);
		Audio85716.cacheLoggingEnabled();
	}
}
