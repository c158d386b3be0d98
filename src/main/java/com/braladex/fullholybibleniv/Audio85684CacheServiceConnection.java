/*
 * Binds the activity to the audio cache service. On connect it marks the service bound and asks it
 * to load the cache file. On disconnect it clears the bound flag and the pending cache request.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio85684CacheServiceConnection implements ServiceConnection {
    final Audio85684 activity;
    Audio85684CacheServiceConnection(Audio85684 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder binder) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        // The load is requested on every connect, so a rebind reloads the file.
        activity.audioCacheService.requestLoad("Audio85684_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        activity.serviceBound = false;
        activity.cacheRequest = null;
    }
};
