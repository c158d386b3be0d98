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
        // The binder is assumed to be the generic ServiceBinder; a service returning any other
        // IBinder fails here with a ClassCastException.
        ServiceBinder<AudioCacheService> binder = (ServiceBinder<AudioCacheService>) service;
        audio.audioCacheService = binder.getService();

        // Set before the load request and playlist refresh so both run with playback already
        // allowed.
        audio.playbackAllowed = true;

        audio.audioCacheService.requestLoad("Audio85690_cache.dat");

        audio.getCurrentPlaylist();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // Cleared first so nothing treats playback as allowed while the cache is being detached.
        audio.playbackAllowed = false;

        audio.detachCache();

        audio.getCurrentPlaylist();
    }
}
