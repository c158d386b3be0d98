package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio cache service; loads the activity's cache file once
 * connected.
 */
final class CacheServiceConnection11 implements ServiceConnection {
    final Audio85739 activity;

    CacheServiceConnection11(Audio85739 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Assumes the binder is a ServiceBinder holding an AudioCacheService.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        // The cache file name is fixed for this activity, so its cache stays separate from other
        // activities.
        activity.audioCacheService.requestLoad("Audio85739_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
        // The flag is cleared before the playlist load task is dropped.
        Audio85739.clearPlaylistLoadTask(activity);

    }
}
