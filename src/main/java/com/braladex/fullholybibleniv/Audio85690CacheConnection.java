/*
 * On connect, stores the bound cache service, marks it bound and asks it to load this activity's
 * cache file. On disconnect, it clears the bound flag and the playlistTask reference.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// connection for cache service
final class Audio85690CacheConnection implements ServiceConnection
{
    final Audio85690 audio;

    Audio85690CacheConnection(Audio85690 audio)
    {
        this.audio = audio;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        ServiceBinder<AudioCacheService> binder = (ServiceBinder<AudioCacheService>) service;
        audio.audioCacheService = binder.getService();

        audio.serviceCacheBound = true;

        // The service field is already set here, so code that reacts to the load can reach it.
        audio.audioCacheService.requestLoad("Audio85690_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        audio.serviceCacheBound = false;

        audio.playlistTask = null;
    }
}
