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
      this.activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
      this.activity.cacheBound = true;
      // The cache contents load from a file named after this activity, so it does not share one
      // with another activity.
      this.activity.cacheService.requestLoad("Audio85737_cache.dat");
      Audio85737.getSavedPosition();
   }

   public final void onServiceDisconnected(ComponentName className) {
      this.activity.cacheBound = false;
      // Cached state is cleared on disconnect so that nothing reads the stale service.
      Audio85737.clearCacheState(this.activity);
      Audio85737.getSavedPosition();
   }
}
