/*
 * Links the Audio85719 player to the audio cache service, setting or clearing the player's ready
 * flag as the service connects or disconnects.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio85719CacheServiceConnection implements ServiceConnection {
	
	final Audio85719 player;
	
	Audio85719CacheServiceConnection(Audio85719 player) {
		this.player = player;
	}
	    
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder) service;
        // Get the service
		player.audioCache = (AudioCacheService) binder.getService();
		player.playerReady = true;
		// Runs after audioCache is assigned, because the load request goes through that field.
		player.audioCache.requestLoad("Audio85719_cache.dat");
			}
	    
	public final void onServiceDisconnected(ComponentName name) {
		player.playerReady = false;
		player.pendingLoader = null;
			}
}
