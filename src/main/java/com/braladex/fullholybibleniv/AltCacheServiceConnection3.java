/*
 * Tracks the cache service connection for audio. On connect it stores the service, sets
 * serviceRunning and asks the service to load Audio85717_cache.dat. On disconnect it clears
 * serviceRunning and the playlist loader.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection3 implements ServiceConnection
{
	final Audio85717 audio;

	AltCacheServiceConnection3(Audio85717 audio)
	{
		super();
		this.audio = audio;
	}

	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		audio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
		audio.serviceRunning = true;
		audio.cacheService.requestLoad("Audio85717_cache.dat");
		Audio85717.cacheLoggingEnabled();
	}

	public final void onServiceDisconnected(ComponentName componentname)
	{
		audio.serviceRunning = false;
		Audio85717.clearPlaylistLoader(audio);
		Audio85717.cacheLoggingEnabled();
	}
}
