/*
 * Hooks Audio85707 up to its cache service: on connect it stores the service, sets playerActive
 * and asks the service to load the activity's cache file; on disconnect it clears those fields
 * again.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection30 implements ServiceConnection
{
	final Audio85707 activity;
	
	CacheServiceConnection30( Audio85707 thisActivity )
	{
		activity = thisActivity;
	}
	
	@Override
	public void onServiceConnected( ComponentName name, IBinder service )
	{
		// The binder must be a ServiceBinder whose getService returns an AudioCacheService, or
		// these casts throw ClassCastException.
		ServiceBinder binder = (ServiceBinder)service;
		activity.cacheService = (AudioCacheService)binder.getService();
		activity.playerActive = true;
		activity.cacheService.requestLoad( "Audio85707_cache.dat" );
	}

	@Override
	public void onServiceDisconnected( ComponentName name )
	{
		// On disconnect the pending cache refresh is dropped as well.
		activity.playerActive = false;
		activity.pendingAction = null;
	}
}
