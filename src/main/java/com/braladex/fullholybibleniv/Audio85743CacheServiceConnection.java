/*
 * Connects the activity to the audio cache service. On connect it stores the service, marks it
 * ready and asks it to load "Audio85743_cache.dat". On disconnect it marks it not ready and clears
 * presenter.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio85743CacheServiceConnection implements ServiceConnection
{
    final Audio85743 audio;

    Audio85743CacheServiceConnection(Audio85743 activity) {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        // The binder must be a ServiceBinder; the service is stored before requestLoad so that the
        // activity's field is set first.
        audio.cacheService = (AudioCacheService) ((ServiceBinder)service).getService();
        audio.serviceReady = true;

        audio.cacheService.requestLoad("Audio85743_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceReady = false;
        audio.presenter = null;
    }
};
