/*
 * Connects the activity to the cache service. On connect it stores the service and flags it ready;
 * on disconnect it clears that flag and drops the presenter.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class CacheServiceConnection25 implements ServiceConnection {
    
    private final Audio85742 activity;
    
    CacheServiceConnection25(Audio85742 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.serviceReady = true;
        // The load call goes through the field set two lines above, so the assignment must stay
        // first. The file name carries this activity's class name, and the other connection asks
        // for a different file.
        activity.cacheService.requestLoad("Audio85742_cache.dat");
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceReady = false;
        activity.presenter = null;
    }
}
