/*
 * Links the Audio85702 activity to the cache service: on connect it stores the service, sets
 * cacheBound and requests the activity's cache data file; on disconnect it clears the flag.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection object for the cache service.
 */
final class CacheServiceConnectionVariant implements ServiceConnection {
    final Audio85702 audio;

    public void onServiceConnected(ComponentName className, IBinder iBinder) {
        audio.cacheService = (AudioCacheService) ((ServiceBinder)iBinder).getService();
        // The flag is set before requestLoad, so it is already true while the load request is
        // made.
        audio.cacheBound = true;

        // Load the user data for the cache.
        audio.cacheService.requestLoad("Audio85702_cache.dat");

    }

    public void onServiceDisconnected(ComponentName className) {
        audio.cacheBound = false;
        // Dropping pendingTask on disconnect leaves no task tied to the lost service.
        audio.pendingTask = null;

    }

    CacheServiceConnectionVariant(Audio85702 activity) {
        audio = activity;
    }
}
