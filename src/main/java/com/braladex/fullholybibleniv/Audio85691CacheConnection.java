/*
 * On connect, stores the bound cache service, sets serviceBound and asks the service to load this
 * activity's cache file. On disconnect, it clears serviceBound and the playlistLoader reference.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// connection for cache service
final class Audio85691CacheConnection implements ServiceConnection
{
    final Audio85691 audio;

    Audio85691CacheConnection(Audio85691 audio)
    {
        this.audio = audio;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        ServiceBinder<AudioCacheService> binder = (ServiceBinder<AudioCacheService>) service;
        audio.audioCacheService = binder.getService();

        audio.serviceBound = true;

        // The service field is already set here, so code that reacts to the load can reach it.
        audio.audioCacheService.requestLoad("Audio85691_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        audio.serviceBound = false;

        audio.playlistLoader = null;
    }
}
