/*
 * Connects Audio85700 to the cache service. On connect it stores the service, sets mReady and asks
 * the service to load Audio85700_cache.dat. On disconnect it clears mReady and the list updater.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** ServiceConnection for the cache service. */
final class SecondaryCacheConnection implements ServiceConnection {
    final Audio85700 audio;
    SecondaryCacheConnection(Audio85700 audio) { this.audio = audio; }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioCacheService = ((ServiceBinder<AudioCacheService>)service).getService();
        audio.mReady = true;

        // The load request is made only after mReady has been set.
        audio.audioCacheService.requestLoad("Audio85700_cache.dat");
            }
            
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // audioCacheService keeps its last reference; mReady is the flag that changes.
        audio.mReady = false;
        Audio85700.clearListUpdater(audio);
    }
    }
