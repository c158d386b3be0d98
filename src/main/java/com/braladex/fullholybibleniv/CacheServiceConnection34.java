/*
 * Links the activity to the audio cache service: on connect it stores the service, sets
 * audioServiceBound and asks it to load Audio85715_cache.dat.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection34 implements ServiceConnection {
    final Audio85715 activity;

    CacheServiceConnection34(Audio85715 audio85715) {
        this.activity = audio85715;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast expects a ServiceBinder whose service is an AudioCacheService; any other binder
        // throws ClassCastException.
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.activity.audioServiceBound = true;
        this.activity.audioCacheService.requestLoad("Audio85715_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // On disconnect the flag is cleared and the playlist loader is dropped.
        this.activity.audioServiceBound = false;
        Audio85715.clearPlaylistLoader(this.activity);
    }
}
