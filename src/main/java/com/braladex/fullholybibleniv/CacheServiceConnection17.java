/*
 * Binds the audio screen to the cache service. On connect it stores the service and asks it to
 * load the screen's cache file. On disconnect it marks the service unbound and drops the pending
 * cache request.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection17
implements ServiceConnection {
    final Audio85686 audio;

    CacheServiceConnection17(Audio85686 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.audio.audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).getService();
        this.audio.serviceBound = true;
        // Loading is requested right after binding, so cache records come from this screen's own
        // file.
        this.audio.audioCacheService.requestLoad("Audio85686_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        this.audio.serviceBound = false;
        this.audio.cacheRequest = null;
    }
}
