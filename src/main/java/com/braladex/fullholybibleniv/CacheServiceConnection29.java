/*
 * When the service binds, the binder is cast to ServiceBinder to obtain the AudioCacheService,
 * playerActive is set, and a load of Audio85706_cache.dat is requested. On disconnect,
 * playerActive drops and any pending action is discarded.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection29 implements ServiceConnection {
    CacheServiceConnection29(final Audio85706 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder iservice) {
        activity.cacheService = (AudioCacheService)((ServiceBinder)iservice).getService();
        activity.playerActive = true;
        activity.cacheService.requestLoad("Audio85706_cache.dat");

    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        activity.playerActive = false;
        activity.pendingAction = null;
    }

    private final Audio85706 activity;
}
