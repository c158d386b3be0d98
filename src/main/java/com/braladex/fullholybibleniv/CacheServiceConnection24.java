/*
 * Once the binding connects, puts the AudioCacheService on the Audio85735 screen, sets
 * serviceBound and asks the service to load that screen's cache file. Disconnection clears the
 * flag and drops playlistTask.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection24 implements ServiceConnection {
	final Audio85735 audio;
	
	CacheServiceConnection24(Audio85735 audio) {
		this.audio = audio;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		audio.serviceBound = true;
		
		audio.audioCacheService.requestLoad("Audio85735_cache.dat");

	}

	public final void onServiceDisconnected(ComponentName name) {
		audio.serviceBound = false;
		audio.playlistTask = null;
	}
}
