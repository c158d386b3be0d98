/*
 * Stores the bound cache service on the activity and asks it to load cache data from a fixed file
 * name. Disconnecting clears the bound flag and the pending cache request.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to CacheService.
 *
 */
final class CacheServiceConnection13 implements ServiceConnection {
  final Audio85679 audio;

  CacheServiceConnection13(final Audio85679 audio) {
    this.audio = audio;
  }

  public final void onServiceConnected(ComponentName className, IBinder service) {
    // The service must return a ServiceBinder, or this cast throws.
    this.audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
    this.audio.cacheServiceBound = true;
    
    // tell service to load cache data
    this.audio.audioCacheService.requestLoad("Audio85679_cache.dat");
  }

  public final void onServiceDisconnected(ComponentName className) {
    this.audio.cacheServiceBound = false;

    this.audio.cacheRequest = null;
  }
}
