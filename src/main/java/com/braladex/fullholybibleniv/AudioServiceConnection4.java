package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the AudioService and keeps the activity's playlist in step with the one
 * the service already holds.
 */
final class AudioServiceConnection4 implements ServiceConnection {
	final Audio85728 activity;

	AudioServiceConnection4(final Audio85728 instance) {
		this.activity = instance;
	}

	@Override
	public final void onServiceConnected(final ComponentName componentName, final IBinder service) {
		// The binder must be a ServiceBinder wrapping an AudioService, or this cast throws.
		this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		this.activity.serviceBound = true;
		this.activity.updateSeekBar();
		this.activity.debug();
		
		// A paused service is resumed as soon as the activity binds.
		if (this.activity.audioService.getPlaybackState() == PlaybackState.Paused) {
			this.activity.resumePlayback();
		}
		
		// The playlist is synced only when the activity has built one of its own.
		if (this.activity.playlist != null && this.activity.audioService != null) {
			final Playlist audioServicePlaylist = this.activity.audioService.getPlaylist();
			
			if (audioServicePlaylist != null && audioServicePlaylist.size() != 0) {
				// We've already got a playlist loaded in the audio service.  Adopt
				// it and make sure to initialize the list view adapter
				
				if (this.activity.playlist.matches(audioServicePlaylist)) {
					this.activity.playlist = audioServicePlaylist;
					this.activity.audioService.onPlaylistUpdated();
					this.activity.audioService.setNotification(this.activity.getNotification());

					this.activity.getNotification();
					
					final PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
					
					if (adapter != null) {
						// The adapter is pointed at the adopted list so rows reflect the service's
						// instance.
						adapter.setPlaylist(audioServicePlaylist);
					}
				}				
			} else {
				// Otherwise if we've just created our playlist for the first time, pass it to
				// the service.
				
				this.activity.audioService.setPlaylist(this.activity.playlist);
				this.activity.audioService.onPlaylistUpdated();
				this.activity.audioService.setNotification(this.activity.getNotification());				
			}
			
			this.activity.getNotification();
			
			// A refresh deferred until binding is carried out now that the service is available.
			if (this.activity.pendingListRefresh) {
				this.activity.restoreViewState();
				this.activity.initializeAudioCacheList();
			}
		}
		
		// Runs whether or not a playlist exists, so the views always reflect the current playback
		// state.
		this.activity.setViewVisibilityByPlaybackState();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName componentName) {
		this.activity.serviceBound = false;
	}
}
