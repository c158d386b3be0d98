package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it to load this screen's own cache file.
 */
final class CacheServiceConnector implements ServiceConnection {

    final Audio85723 player;

    CacheServiceConnector(Audio85723 player) {
        super();
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is cast to ServiceBinder and its service to AudioCacheService without a
        // check, so this connection must only bind AudioCacheService.
        this.player.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        // Set only after audioCacheService is assigned, so a true flag always comes with a
        // service.
        this.player.cacheServiceBound = true;
        // The file name is tied to this screen, which keeps its cache separate from the other
        // screens' caches.
        this.player.audioCacheService.requestLoad("Audio85723_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // cacheServiceBound follows whether the cache service is connected.
        this.player.cacheServiceBound = false;
        this.player.pendingCallback = null;
    }
}
