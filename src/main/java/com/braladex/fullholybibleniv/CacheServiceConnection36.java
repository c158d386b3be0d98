/*
 * Connects the Audio85718 screen to the audio cache service: on connect it stores the service,
 * sets playbackPending and asks the service to load its cache file; on disconnect it clears
 * playbackPending.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection36
implements ServiceConnection {
    final Audio85718 audio;

    CacheServiceConnection36(Audio85718 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or these casts throw.
        this.audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        this.audio.playbackPending = true;
        this.audio.audioCacheService.requestLoad("Audio85718_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName className) {
        this.audio.playbackPending = false;
        // On disconnect the bound flag is cleared and the playlist loader dropped.
        this.audio.playlistLoader = null;
    }
}
