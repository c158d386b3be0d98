package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for binding to the AudioService.
 * Synchronizes the playlist between the activity and the service
 * once the service is connected.
 */
final class PlaybackServiceConnection5 implements ServiceConnection {

	/** Reference to parent activity for service connection management */
	final Audio85695 activity;

	/**
	 * Constructor that captures a reference to the parent activity.
	 * @param activity The parent activity instance
	 */
	PlaybackServiceConnection5(Audio85695 activity) {
		// The activity receives the service reference and the playlist synchronisation results.
		this.activity = activity;
	}

	/**
	 * Called when the service is connected.
	 * Obtains the service instance from the binder, updates the UI
	 * and synchronizes playlists between activity and service.
	 * @param className The service component name
	 * @param binder The binder interface to the service
	 */
	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		// Get reference to the audio service from the binder
		activity.audioService = (AudioService) ((ServiceBinder) binder).getService();

		// Set service connected flag
		activity.serviceConnected = true;

		// Update seek bar to reflect current playback position
		activity.updateSeekBar();

		// The return value is unused.
		Audio85695.getLogTag();

		// A paused service still has item statuses worth refreshing, so a cache refresh is
		// scheduled.
		if(activity.audioService.getState() == PlaybackState.Paused) {
			activity.scheduleCacheRefresh();
		}

		// Make sure the service knows our current items
		if(activity.playlist != null && activity.audioService != null) {
			// The service's playlist wins whenever it is non-empty.
			Playlist matchingPlaylist = activity.audioService.getPlaylist();
			// A null or empty service playlist sends the activity's playlist to the service
			// instead.
			if(matchingPlaylist != null && matchingPlaylist.size() != 0) {

				// Check if activity and service playlist don't match
				boolean needToReset = activity.playlist.differsFrom(matchingPlaylist);
				// Replacement happens only when the playlists differ, so a matching one keeps the
				// adapter untouched.
				if(needToReset) {
					// Update local playlist reference to match service
					activity.playlist = matchingPlaylist;
					// The service is notified even though its own playlist is what was adopted.
					activity.audioService.notifyPlaylistChanged();
					// Tags the service with this activity's tag after the sync.
					activity.audioService.setTag(Audio85695.getServiceTag());

					Audio85695.getServiceTag();

					// Update adapter with the playlist from service
					PlaylistAdapter mPlaylistAdapter = (PlaylistAdapter) activity.getListAdapter();
					// The adapter may not exist yet, and then only the field is updated.
					if(mPlaylistAdapter != null)
						mPlaylistAdapter.setPlaylist(matchingPlaylist);
				}
			} else {
				// Send local playlist to service if service doesn't have one
				activity.audioService.setPlaylist(activity.playlist);
				// Notification follows setPlaylist so listeners see the new list.
				activity.audioService.notifyPlaylistChanged();
				activity.audioService.setTag(Audio85695.getServiceTag());
			}

			Audio85695.getServiceTag();

			// Update list if needed
			if(activity.listRefreshPending) {
				// Subscribes before reserving the task so the refresh sees later changes.
				activity.subscribeToPlaylistChanges();
				activity.reserveTask();
			}
		}

		// Always runs, even when no playlist was synced, so the controls match the connected
		// service.
		activity.updateControls();
	}

	/**
	 * Called when the service is disconnected unexpectedly.
	 * Updates the connection state flag to reflect disconnection.
	 * @param className The service component name
	 */
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// Update flag to indicate service is no longer connected
		activity.serviceConnected = false;
	}
}
