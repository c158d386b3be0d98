/*
 * Reacts to the playlist manager service's results. A loaded or expanded list replaces the
 * activity's playlist, takes the stored repeat and order modes, is matched against the audio
 * service's list and redrawn. A failed load starts an expansion from the resources. A loaded list
 * is saved again, while an expansion hides the refresh spinner. The audio service is handed the
 * new list only when it had no list or was already playing this one, so playback started from
 * another list is left alone.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85742$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Activity whose playlist, service and indicators are changed; the receiver is registered in
	 * onStart and unregistered in onStop.
	 */
	final Audio85742 activity;
   	
    public Audio85742$PlaylistManagerReceiver(Audio85742 activity) {
		this.activity = activity;
	}

    /**
     * Unknown or missing status names yield null and are ignored.
     */
    private static PlaylistStatus parseStatus(final String name) {
        if (name == null) {
            return null;
        }
        try {
            return PlaylistStatus.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

	@Override
	public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        
        if ("com.braladex.fullholybibleniv.Audio85742.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // 1 when the service has no list or plays this one, -1 otherwise, including when there
            // is no service. This value is taken before activity.playlist is replaced.
            int activePlaylistIndex = activity.audioService != null ? 
                    activity.audioService.getPlaylist() == null ? 1: 
                    activity.audioService.getPlaylist().isSamePlaylist(activity.playlist) ? 1 : -1: -1;
            // Both modes are read before activity.playlist is replaced, because getRepeatMode and
            // getPlaylistMode can fall back to the current list when no preferences are available.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrderMode = activity.getPlaylistMode();

            // The loaded list takes the stored repeat and order preferences before it is synced
            // and saved.
            Playlist newPlaylist = Audio85742_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrderMode);
                // syncPlaylist can copy the service's current track and state into the new list,
                // or return early when the service plays a different list; the explicit handover
                // below depends only on the test made before the replacement.
                activity.syncPlaylist(activity.playlist);
                activity.updateTrackList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Saving right after a load writes the list back to the manager's file together
                // with the modes just applied.
                activity.savePlaylist();

                // Not -1 only when the service exists, so the calls below cannot see a null
                // service.
                if (activePlaylistIndex != -1) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }

                // Runs after the replacement, because updateSeekBar calls isPlayingPlaylist, which
                // compares the new list with the service's list.
                activity.updateSeekBar();

                // Restarts the time blink for a paused player, which is otherwise started only by
                // a Paused state broadcast.
                if (activity.audioService != null && activity.isPlayingPlaylist() &&
                		activity.audioService.getState() == PlaybackState.Paused) {

                    if (activity.progressIndicator != null) {
                        activity.progressIndicator.start();
                    }
                }
            }
        } else if ("com.braladex.fullholybibleniv.Audio85742.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
        	// No saved list could be loaded, so a fresh one is built from the resources.
        	activity.expandPlaylist();
        } else if ("com.braladex.fullholybibleniv.Audio85742.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same test as for a loaded list: true only when the service has no list or plays this
            // one.
            boolean syncNeeded = activity.audioService != null ? 
                    activity.audioService.getPlaylist() == null ? true: 
                    activity.audioService.getPlaylist().isSamePlaylist(activity.playlist) : false;
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrderMode = activity.getPlaylistMode();
            Playlist newPlaylist = Audio85742_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrderMode);
                activity.syncPlaylist(activity.playlist);
                activity.updateTrackList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                
                if (syncNeeded) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
            }
        	// Runs even when no list came back, so an expansion always ends the refresh spinner.
        	activity.hideProgressIndicator();
        } else if ("com.braladex.fullholybibleniv.Audio85742.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        	// Nothing to do once the playlist is saved.
        } else if ("com.braladex.fullholybibleniv.Audio85742.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            // Only ERROR_EXPANDING has any effect; failed loads or saves, and unknown or missing
            // statuses, change nothing on screen.
            String jobStatusStr = intent.getStringExtra(
                    "com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
            final PlaylistStatus jobStatus = parseStatus(jobStatusStr);
            if (jobStatus != null) {
                switch (jobStatus) {
                case ERROR_EXPANDING: {
                	activity.hideProgressIndicator();
                    break;
                }
                
                default: {
                	break;
                }
                }
            }
        }
    }
}
