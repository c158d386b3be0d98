/*
 * On connection, unwraps the cache service through ServiceBinder, marks it bound on the Audio85678
 * activity, and asks it to load the activity's cache file. On disconnection, clears the bound flag
 * and the activity's cacheRequest.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection4 implements ServiceConnection {
    final Audio85678 activity;

    AudioCacheServiceConnection4(Audio85678 audio) {
        this.activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.activity.cacheServiceBound = true;
        this.activity.audioCacheService.requestLoad("Audio85678_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.cacheServiceBound = false;
        this.activity.cacheRequest = null;
    }
}
