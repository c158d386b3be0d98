/*
 * Connects the Audio85680 player to its cache service. On connect it keeps the service, sets
 * inForeground and asks the service to load the cache file named for this player. On disconnect it
 * clears inForeground and drops cacheRequest.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection14 implements ServiceConnection {

    final Audio85680 player;

    CacheServiceConnection14(Audio85680 player) {
        super();
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService; any other
        // binder type throws ClassCastException here.
        this.player.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.player.inForeground = true;
        this.player.cacheService.requestLoad("Audio85680_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.player.inForeground = false;
        this.player.cacheRequest = null;
    }
}
