/*
 * Links an Audio85730 activity to the audio cache service. Connecting stores the service, sets
 * mPlayerReady and requests a load of this activity's cache file. Disconnecting clears the flag
 * and playlistLoader.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection{
	
	final Audio85730 activity;
	CacheServiceConnection6(Audio85730 activity) {this.activity = activity;}
	@Override public final void onServiceConnected(final ComponentName name, final IBinder service) {
		// Both casts throw ClassCastException unless the binder is a ServiceBinder wrapping an
		// AudioCacheService.
		activity.mAudioCache = (AudioCacheService)((ServiceBinder)service).getService();
    	activity.mPlayerReady = true;
    	activity.mAudioCache.requestLoad("Audio85730_cache.dat");
	}
	@Override public final void onServiceDisconnected(final ComponentName name) {
    	activity.mPlayerReady = false;
    	activity.playlistLoader = null;
	}
}
