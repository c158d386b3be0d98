package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection callback for AudioCacheService
 */
final class CacheServiceConnection implements ServiceConnection {

    final Audio85720 audio;

    CacheServiceConnection(final Audio85720 audioIn) {
        this.audio = audioIn;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.cacheServiceBound = true;
        // Once bound, the cache service loads its saved state from this file name.
        this.audio.cacheService.requestLoad("Audio85720_cache.dat");
        Audio85720.getCurrentIndex();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // On loss of the service the cached state held by the activity is cleared so no stale
        // entries show.
        this.audio.cacheServiceBound = false;
        Audio85720.clearCacheState(this.audio);
        Audio85720.getCurrentIndex();
    }
}
