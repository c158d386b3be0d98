package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Marks the player ready and loads this screen's own cache file when the cache service binds.
 */
final class CacheServiceConnection23 implements ServiceConnection{
	
	final Audio85732 el;
	CacheServiceConnection23(Audio85732 enclosingLocal) {this.el = enclosingLocal;}
	@Override public final void onServiceConnected(final ComponentName name, final IBinder service) {
		el.mAudioCache = (AudioCacheService)((ServiceBinder)service).getService();
    	el.mPlayerReady = true;
    	el.mAudioCache.requestLoad("Audio85732_cache.dat");
	}
	@Override public final void onServiceDisconnected(final ComponentName name) {
    	el.mPlayerReady = false;
    	el.playlistLoader = null;
	}
}
