/*
 * Connects the Audio85678 activity to the playback service. On connection it stores the service,
 * refreshes the seek bar, starts the time blink for a paused track, reconciles the activity's
 * playlist with the service's, and refreshes the shuffle and repeat indicators. Disconnection only
 * clears serviceBound and leaves audioService set.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection9 implements ServiceConnection {
    final Audio85678 activity;

    AudioServiceConnection9(Audio85678 audio) {
        this.activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        PlaybackState currentState;

        currentState = this.activity.audioService.getState();
        // A paused service gets the blinking elapsed-time display started straight away.
        if (currentState == PlaybackState.Paused) {
        	this.activity.startTimeBlink();
        }
        Playlist serviceList;
        // Nothing is reconciled when the activity has no playlist, but the indicators below are
        // still updated.
        if (this.activity.playlist != null) {
            if (this.activity.audioService != null) {
            	serviceList = this.activity.audioService.getPlaylist();
                // A non-empty playlist held by the service replaces the activity's when they
                // match. Otherwise the activity's list is pushed to the service.
                if (serviceList != null && serviceList.size() != 0) {
                    // When the service's list does not match, neither side is changed, but a
                    // pending playWhenLoaded still starts track 0.
                    if (this.activity.playlist.matches(serviceList)) {
                    	this.activity.playlist = serviceList;
                    	this.activity.audioService.updatePlaylist();
                    	this.activity.audioService.setAutoResume(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(serviceList);
                        }
                    }
                } else {
                	this.activity.audioService.setPlaylist(this.activity.playlist);
                	this.activity.audioService.updatePlaylist();
                	this.activity.audioService.setAutoResume(false);
                }
                // playWhenLoaded is a one-shot request: it starts track 0 and is then cleared, so
                // a later reconnect does not restart playback.
                if (this.activity.playWhenLoaded) {
                	this.activity.playTrack(0);
                	this.activity.playWhenLoaded = false;
                }
            }
        }
        this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.serviceBound = false;
    }
}
