/*
 * Once the binding connects, puts the AudioCacheService on the Audio85734 screen, sets
 * serviceBound and asks the service to load that screen's own cache file.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {
	final Audio85734 audio;
	
	CacheServiceConnection8(Audio85734 audio) {
		this.audio = audio;
	}

	/**
	 * The binder is cast to ServiceBinder, so a binder of any other type throws ClassCastException
	 * here before any field is set.
	 */
	public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		audio.serviceBound = true;
		
		audio.audioCacheService.requestLoad("Audio85734_cache.dat");
	}

	/**
	 * The flag is cleared before the cache task is dropped.
	 */
	public final void onServiceDisconnected(ComponentName name) {
		audio.serviceBound = false;
		audio.playlistTask = null;
	}
}
