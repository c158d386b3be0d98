/*
 * Links the Audio85687 owner to the cache service. On connect it stores the service, sets the
 * bound flag and asks the service to load this owner's own cache file. On disconnect it clears the
 * flag and drops the owner's expandTask.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection18 implements ServiceConnection
{
    final Audio85687 owner;

    CacheServiceConnection18(final Audio85687 owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder iBinder)
    {
        this.owner.cacheService = (AudioCacheService)(((ServiceBinder)iBinder).getService());

        this.owner.cacheServiceBound = true;

        this.owner.cacheService.requestLoad("Audio85687_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName)
    {
        this.owner.cacheServiceBound = false;

        this.owner.expandTask = null;
    }
}
