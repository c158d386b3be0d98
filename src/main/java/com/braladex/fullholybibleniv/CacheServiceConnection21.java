/*
 * Connects audio to the cache service. On connect it takes the service from the ServiceBinder,
 * sets audioServiceBound and asks the service to load Audio85697_cache.dat. On disconnect it
 * clears the flag and calls clearPlaylistLoader.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection21
implements ServiceConnection {
    final Audio85697 audio;
    CacheServiceConnection21(Audio85697 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.audio.audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).getService();
        this.audio.audioServiceBound = true;
        this.audio.audioCacheService.requestLoad("Audio85697_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.audio.audioServiceBound = false;
        Audio85697.clearPlaylistLoader(this.audio);
    }
}
