/*
 * Links the activity to the cache service: on connect it stores the service, marks it bound and
 * asks it to load the activity's cache data file; on disconnect it clears the flag.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection object for the cache service.
 */
final class CacheServiceConnection26 implements ServiceConnection {
    final Audio85701 audio;

    public void onServiceConnected(ComponentName className, IBinder iBinder) {
        audio.cacheService = (AudioCacheService) ((ServiceBinder)iBinder).getService();
        // The flag is set before requestLoad, so it is already true while the load request is
        // made.
        audio.cacheServiceBound = true;

        // Load the user data for the cache.
        audio.cacheService.requestLoad("Audio85701_cache.dat");

    }

    public void onServiceDisconnected(ComponentName className) {
        audio.cacheServiceBound = false;
        // Dropping playlistTask on disconnect leaves no task tied to the lost service.
        audio.playlistTask = null;

    }

    CacheServiceConnection26(Audio85701 activity) {
        audio = activity;
    }
}
