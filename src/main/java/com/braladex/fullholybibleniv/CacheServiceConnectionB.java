/*
 * Links the Audio85688 owner to the cache service. On connect it stores the service, sets
 * hasPendingPlay and asks the service to load this owner's own cache file. On disconnect it clears
 * that flag and drops playlistLoader.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB implements ServiceConnection
{
    final Audio85688 owner;

    CacheServiceConnectionB(final Audio85688 owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder iBinder)
    {
        this.owner.audioCacheService = (AudioCacheService)(((ServiceBinder)iBinder).getService());

        this.owner.hasPendingPlay = true;

        this.owner.audioCacheService.requestLoad("Audio85688_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName)
    {
        this.owner.hasPendingPlay = false;

        this.owner.playlistLoader = null;
    }
}
