/*
 * Links an Audio85732 activity to the audio cache service. Connecting stores the service, sets
 * mPlayerReady and asks the cache to load this activity's own data file. Disconnecting clears that
 * flag and playlistLoader.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection23 implements ServiceConnection{
	
	final Audio85732 activity;
	CacheServiceConnection23(Audio85732 activity) {this.activity = activity;}
	@Override public final void onServiceConnected(final ComponentName name, final IBinder service) {
		// The binder must be a ServiceBinder that wraps an AudioCacheService, or the casts throw
		// ClassCastException.
		activity.mAudioCache = (AudioCacheService)((ServiceBinder)service).getService();
    	activity.mPlayerReady = true;
    	activity.mAudioCache.requestLoad("Audio85732_cache.dat");
	}
	@Override public final void onServiceDisconnected(final ComponentName name) {
    	activity.mPlayerReady = false;
    	activity.playlistLoader = null;
	}
}
