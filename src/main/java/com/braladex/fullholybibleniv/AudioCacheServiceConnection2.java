/*
 * Binds the cache service to an Audio85740 screen. On connect it stores the service taken from the
 * binder, sets setPlaylistIntentSent and asks the service to load Audio85740_cache.dat; on
 * disconnect it clears that flag and drops the playlist task.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection2 implements ServiceConnection {
    final Audio85740 audio;

    AudioCacheServiceConnection2(Audio85740 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or the casts
        // throw ClassCastException.
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.setPlaylistIntentSent = true;
        this.audio.audioCacheService.requestLoad("Audio85740_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // On disconnect, the ready flag is cleared before the playlist task is dropped.
        this.audio.setPlaylistIntentSent = false;
        this.audio.playlistTask = null;

    }
}
