package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * playerReady follows the cache service binding; the cache data is loaded under a file name fixed
 * for this screen.
 */
final class CacheServiceConnection6 implements ServiceConnection{
	
	final Audio85730 el;
	CacheServiceConnection6(Audio85730 enclosingLocal) {this.el = enclosingLocal;}
	@Override public final void onServiceConnected(final ComponentName name, final IBinder service) {
		el.mAudioCache = (AudioCacheService)((ServiceBinder)service).getService();
    	el.mPlayerReady = true;
    	el.mAudioCache.requestLoad("Audio85730_cache.dat");
	}
	@Override public final void onServiceDisconnected(final ComponentName name) {
    	el.mPlayerReady = false;
    	el.playlistLoader = null;
	}
}
