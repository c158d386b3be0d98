package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Audio85725 to the audio cache service. On connect it stores the service, sets
 * playlistIsPlaying and requests this screen's cache file. On disconnect it clears that flag and
 * drops listTask.
 */
final class CacheServiceConnection4 implements ServiceConnection {
    final Audio85725 player;
    
    CacheServiceConnection4(final Audio85725 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.player.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.player.playlistIsPlaying = true;
        // The file name differs from the one the Audio85726 connection requests, so each screen
        // loads its own cache data.
        this.player.audioCacheService.requestLoad("Audio85725_cache.dat");
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.player.playlistIsPlaying = false;
        this.player.listTask = null;
    }
}
