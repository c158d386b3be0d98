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
		this.activity.mAudio = (AudioService) ((ServiceBinder) service).getService();
		this.activity.mServiceBound = true;
		this.activity.updateSeekBar();
		
		// A service that is already paused gets the blinking time on this screen too.
		if (this.activity.mAudio.getState() == PlaybackState.Paused) {
			this.activity.startTimeBlink();
		}
		
		// The playlist is synced only when the activity has built one of its own.
		if (this.activity.mPlaylist != null && this.activity.mAudio != null) {
			final Playlist audioServicePlaylist = this.activity.mAudio.getPlaylist();
			
			if (audioServicePlaylist != null && audioServicePlaylist.size() != 0) {
				// We've already got a playlist loaded in the audio service.  Adopt
				// it and make sure to initialize the list view adapter
				
				if (this.activity.mPlaylist.matches(audioServicePlaylist)) {
					this.activity.mPlaylist = audioServicePlaylist;
					this.activity.mAudio.updatePlaylist();
					this.activity.mAudio.setAutoResume(false);
					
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
				
				this.activity.mAudio.setPlaylist(this.activity.mPlaylist);
				this.activity.mAudio.updatePlaylist();
				this.activity.mAudio.setAutoResume(false);				
			}
			
			// A refresh deferred until binding is carried out now that the service is available.
			if (this.activity.mPendingListRefresh) {
				this.activity.playTrack(0);
				this.activity.mPendingListRefresh = false;
			}
		}
		
		// Runs whether or not a playlist exists, so the views always reflect the current playback
		// state.
		this.activity.updateIndicators();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName componentName) {
		this.activity.mServiceBound = false;
	}
}
