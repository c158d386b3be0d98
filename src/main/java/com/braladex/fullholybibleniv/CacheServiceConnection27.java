/*
 * Binds Audio85703 to the cache service. On connect it stores the service, sets cacheBound and
 * asks the service to load Audio85703_cache.dat. On disconnect it clears cacheBound and drops
 * pendingTask.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/* package private */ // class CacheServiceConnection27
final class CacheServiceConnection27 implements ServiceConnection
{
    final Audio85703 audio;

    CacheServiceConnection27(final Audio85703 audio)
    {
        super();
        this.audio = audio;
    }

    // ServiceConnection
    @Override
    public void onServiceConnected(final ComponentName className, final IBinder boundService)
    {
        // The binder must be a ServiceBinder whose service is an AudioCacheService; otherwise the
        // casts throw ClassCastException.
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) boundService).getService();
        this.audio.cacheBound = true;
        this.audio.cacheService.requestLoad("Audio85703_cache.dat");

    }

    // ServiceConnection
    @Override
    public void onServiceDisconnected(final ComponentName className)
    {
        this.audio.cacheBound = false;
        this.audio.pendingTask = null;

    }
}
