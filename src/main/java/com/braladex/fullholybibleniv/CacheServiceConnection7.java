package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Service connection connecting to cache service. */
final class CacheServiceConnection7 implements ServiceConnection {

    final Audio85733 activity;
    CacheServiceConnection7(Audio85733 act) { activity = act; }

    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.mAudioCache = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.mPlayerReady = true;

        // Cache state is loaded from this fixed file name each time the service connects.
        activity.mAudioCache.requestLoad("Audio85733_cache.dat");
    }

    public void onServiceDisconnected(ComponentName name) {
        activity.mPlayerReady = false;
        // On disconnect the bound flag is cleared first, then the cache task is dropped.
        activity.playlistLoader = null;
    }
}
