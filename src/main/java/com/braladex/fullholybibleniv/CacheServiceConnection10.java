/*
 * Handles the cache service binding for Audio85737: on connect it stores the service, sets
 * starting and asks the service to load this activity's cache file; on disconnect it clears
 * starting and playlistTask.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10 implements ServiceConnection {
   final Audio85737 activity;

   CacheServiceConnection10(Audio85737 activity) {
      this.activity = activity;
   }

   public final void onServiceConnected(ComponentName className, IBinder service) {
      // The binder must be a ServiceBinder, otherwise the cast throws.
      this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
      this.activity.starting = true;
      this.activity.audioCacheService.requestLoad("Audio85737_cache.dat");
   }

   public final void onServiceDisconnected(ComponentName className) {
      this.activity.starting = false;
      // The cache task is dropped on disconnect.
      this.activity.playlistTask = null;
   }
}
