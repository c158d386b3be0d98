/*
 * On bind, stores the AudioCacheService, marks it bound and asks it to load the cache file named
 * for Audio85736. On disconnect, clears the bound flag and the expand task.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection {
    final Audio85736 audio;

    CacheServiceConnection9(Audio85736 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        audio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheBound = true;
        audio.cacheService.requestLoad("Audio85736_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        audio.cacheBound = false;
        Audio85736.clearExpandTask(audio);
    }
}
