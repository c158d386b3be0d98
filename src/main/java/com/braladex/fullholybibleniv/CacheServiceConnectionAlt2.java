/*
 * On connect, stores the bound cache service on Audio85693 and marks audio active; on disconnect,
 * clears the active flag and backgroundPresenter.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt2 implements ServiceConnection {

	private final Audio85693 audio;
	
	CacheServiceConnectionAlt2(Audio85693 audio) {
		this.audio = audio;
	}
	
    public void onServiceConnected(ComponentName className, IBinder service) {
    	audio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
    	audio.audioActive = true;

    	// This call must follow the assignment above, since the load is requested through
    	// audio.cacheService.
    	audio.cacheService.requestLoad("Audio85693_cache.dat");
    }

    public void onServiceDisconnected(ComponentName className) {
    	audio.audioActive = false;
    	
    	audio.backgroundPresenter = null;
    }
}
