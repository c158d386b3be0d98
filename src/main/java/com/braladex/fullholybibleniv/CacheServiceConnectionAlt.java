/*
 * Holds the Audio85722 player's link to the audio cache service: on connect it stores the service,
 * marks the player ready and asks the cache to load its data file, while disconnect clears
 * readiness and the pending loader.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {
	
	final Audio85722 player;
	
	CacheServiceConnectionAlt(Audio85722 player) {
		this.player = player;
	}
	    
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder) service;
        // Get the service
		player.audioCache = (AudioCacheService) binder.getService();
		player.playerReady = true;
		// This file name differs from the one the Audio85721 connection loads, so each player
		// keeps its own cache data.
		player.audioCache.requestLoad("Audio85722_cache.dat");
			}
	    
	public final void onServiceDisconnected(ComponentName name) {
		player.playerReady = false;
		player.pendingLoader = null;
			}
}
