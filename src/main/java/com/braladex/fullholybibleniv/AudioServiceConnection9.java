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
        this.activity.audioServiceBound = true;
        this.activity.onServiceReady();
        PlaybackState currentState;

        Audio85678.access$4000();
        currentState = this.activity.audioService.getState();
        if (currentState == PlaybackState.Paused) {
        	Audio85678.access$6800(this.activity);
        }
        Playlist serviceList;
        if (this.activity.playlist != null) {
            if (this.activity.audioService != null) {
            	serviceList = this.activity.audioService.getPlaylist();
                // A non-empty playlist held by the service replaces the activity's when they
                // differ. Otherwise the activity's list is pushed to the service.
                if (serviceList != null && serviceList.size() != 0) {
                    if (this.activity.playlist.differsFrom(serviceList)) {
                    	this.activity.playlist = serviceList;
                    	// The service is prepared and configured again after either playlist
                    	// change, before playback may start.
                    	this.activity.audioService.prepare();
                    	this.activity.audioService.configure(Audio85678.access$4800());
                    	Audio85678.access$4800();
                        PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(serviceList);
                        }
                    }
                } else {
                	this.activity.audioService.setPlaylist(this.activity.playlist);
                	this.activity.audioService.prepare();
                	this.activity.audioService.configure(Audio85678.access$4800());
                }
                Audio85678.access$4800();
                // Playback is started here only if it was requested before the connection arrived.
                if (this.activity.playWhenConnected) {
                	Audio85678.access$7600(this.activity);
                	Audio85678.access$7700(this.activity);
                }
            }
        }
        Audio85678.access$7100(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.audioServiceBound = false;
    }
}
