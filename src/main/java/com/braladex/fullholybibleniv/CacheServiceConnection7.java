package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Service connection connecting to cache service. */
final class CacheServiceConnection7 implements ServiceConnection {

    final Audio85733 activity;
    CacheServiceConnection7(Audio85733 act) { activity = act; }

    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;

        // Cache state is loaded from this fixed file name each time the service connects.
        activity.cacheService.requestLoad("Audio85733_cache.dat");

        activity.updateListState();
    }

    public void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        // On disconnect the bound flag is cleared first, then the activity is told the service is
        // lost and the list state is refreshed.
        activity.onCacheServiceLost();

        activity.updateListState();
    }
}
