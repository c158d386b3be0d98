package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the bound cache service and loads its saved state when it connects.
 */
final class CacheServiceConnection implements ServiceConnection {
    final Audio85685 activity;
    CacheServiceConnection(Audio85685 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder binder) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheServiceBound = true;
        // Cache data is loaded right after binding, before any refresh reads entries.
        activity.cacheService.load("Audio85685_cache.dat");
        Audio85685.getQueueSource();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // On loss of the service the flag is cleared and the UI is unbound from it.
        activity.cacheServiceBound = false;
        Audio85685.unbindUi(activity);
        Audio85685.getQueueSource();
    }
};
