package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** ServiceConnection for the cache service. */
final class PrimaryCacheConnection implements ServiceConnection {
    final Audio85699 audio;
    PrimaryCacheConnection(Audio85699 audio) { this.audio = audio; }
    
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast assumes the cache service's binder is a ServiceBinder; any other binder
			// throws ClassCastException here.
			audio.audioCacheService = ((ServiceBinder<AudioCacheService>)service).getService();
			audio.cacheServiceBound = true;

			// Runs only after audioCacheService is assigned, so the load request has a service to
			// go to.
			audio.audioCacheService.requestLoad("Audio85699_cache.dat");
			
		}
				
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared before the cache task is dropped so other code stops treating the cache service as
			// ready.
			audio.cacheServiceBound = false;
			audio.checkCacheTask = null;
		}
	}
