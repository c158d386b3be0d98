package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it to load its saved cache file.
 */
final class CacheServiceConnection36
implements ServiceConnection {
    final Audio85718 audio;

    CacheServiceConnection36(Audio85718 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder, or the cast throws.
        this.audio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        this.audio.cacheBound = true;
        // The file name is fixed, so every instance of this activity shares one cache file.
        this.audio.cacheService.requestLoad("Audio85718_cache.dat");
        int savedPosition = Audio85718.getSavedPosition();
    }

    public final void onServiceDisconnected(ComponentName className) {
        this.audio.cacheBound = false;
        // On disconnect, the cache is released along with clearing the bound flag.
        this.audio.releaseCache();
        int savedPosition = Audio85718.getSavedPosition();
    }
}
