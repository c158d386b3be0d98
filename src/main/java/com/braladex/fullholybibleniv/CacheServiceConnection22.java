/*
 * Connects Audio85726 to the audio cache service. On connect it keeps the service, raises
 * pendingRestore and asks it to load this screen's cache file. On disconnect it lowers the flag
 * and clears the track-info loader.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22 implements ServiceConnection {
    final Audio85726 player;
    
    CacheServiceConnection22(final Audio85726 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.player.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.player.pendingRestore = true;
        this.player.cacheService.requestLoad("Audio85726_cache.dat");
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.player.pendingRestore = false;
        Audio85726.clearTrackInfoLoader(this.player);
    }
}
