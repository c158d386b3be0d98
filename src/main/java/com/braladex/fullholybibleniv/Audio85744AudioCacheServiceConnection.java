package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it to load this screen's own cache file.
 */
final class Audio85744AudioCacheServiceConnection implements ServiceConnection {

    final Audio85744 player;

    Audio85744AudioCacheServiceConnection(Audio85744 player) {
        super();
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The bound service must return a ServiceBinder whose getService() is an
        // AudioCacheService. Any other binder makes these casts throw.
        this.player.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.player.cacheServiceBound = true;
        // The file name is tied to this screen, which keeps its cache separate from the other
        // screens' caches.
        this.player.cacheService.requestLoad("Audio85744_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // cacheServiceBound follows whether the cache service is connected.
        this.player.cacheServiceBound = false;
        // Clearing loadTask does not cancel it. A task that is still running keeps its own player
        // reference.
        this.player.loadTask = null;
    }
}
