/*
 * On bind, stores the AudioService, refreshes the seek bar and reconciles this screen's playlist
 * with the service's. If the service has no playlist or an empty one, this screen's playlist is
 * pushed to it. If the two match, the screen adopts the service's instance and points its adapter
 * at it, so both share one object. In any other case neither playlist changes. The bound flag
 * alone is reset on disconnect.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection6 implements ServiceConnection {
    final Audio85736 audio;

    AudioServiceConnection6(Audio85736 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();

        // A paused service starts the time-label blink as soon as the connection is made.
        if (audio.audioService.getState() == PlaybackState.Paused) {
            Audio85736.startProgressBlink(audio);
        }

        // With no local playlist, reconciliation and the sync start are both skipped.
        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.updatePlaylist();
                audio.audioService.setAutoResume(Audio85736.isCacheUpdateEnabled());
            } else if (audio.playlist.matches(servicePlaylist)) {
                audio.playlist = servicePlaylist;
                audio.audioService.updatePlaylist();
                audio.audioService.setAutoResume(Audio85736.isCacheUpdateEnabled());
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            // Track 0 starts only when a sync was requested, after the playlists are settled.
            if (audio.needsSync) {
                Audio85736.playFirstTrack(audio);
                Audio85736.clearNeedsSync(audio);
            }
        }
        // Indicators refresh on every connect, including when no playlist is set.
        Audio85736.updateIndicators(audio);
    }

    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
    }
}
