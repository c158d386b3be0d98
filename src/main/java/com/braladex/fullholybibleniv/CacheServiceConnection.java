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
        this.audio.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.playerReady = true;
        // Once bound, the cache service loads its saved state from this file name.
        this.audio.audioCache.requestLoad("Audio85720_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // On loss of the service the pending cache task held by the activity is dropped.
        this.audio.playerReady = false;
        this.audio.pendingLoader = null;
    }
}
