package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles connection to the AudioCacheService.
 * Obtains the caching service when it becomes available and
 * loads the cache file.
 */
final class CacheServiceConnection20 implements ServiceConnection {

	/**
	 * Reference to parent activity for callback operations
	 */
	final Audio85695 activity;

	/**
	 * Constructor that captures a reference to the parent activity.
	 * @param activity The parent activity instance
	 */
	CacheServiceConnection20(Audio85695 activity) {
		// The activity receives cacheService and the bound flag.
		this.activity = activity;
	}

	/**
	 * Called when the cache service is connected.
	 * Obtains the service instance, sets the bound flag,
	 * and loads the cache from its file.
	 * 
	 * @param className The service component name
	 * @param binder The binder for communication with the service
	 */
	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		// Get direct reference to the service from the binder
		activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();

		// Mark service as bound and ready for use
		activity.trackPending = true;

		// Load the cache from its file
		activity.cacheService.requestLoad("Audio85695_cache.dat");
	}

	/**
	 * Called when the cache service is disconnected.
	 * Updates the service binding status.
	 * 
	 * @param className The service component name
	 */
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// Mark as unbound to prevent operations on disconnected service
		activity.trackPending = false;

		Audio85695.clearPendingRequest(activity);
	}
}
