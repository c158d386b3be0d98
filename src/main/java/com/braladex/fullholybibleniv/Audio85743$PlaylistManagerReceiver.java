package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the playlist manager's broadcasts for one activity instance. It reads and writes that
 * activity's fields directly, so the activity registers it in onStart and unregisters it in
 * onStop.
 */
public class Audio85743$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio85743 activity;
   	
    public Audio85743$PlaylistManagerReceiver(Audio85743 ba) {
		activity = ba;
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
        final Audio85743 ba = activity;
        final String action = intent.getAction();
        
        // These action strings must match the filter built in the activity's onStart. An action
        // not added there never reaches this method.
        if ("com.braladex.fullholybibleniv.Audio85743.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // 1 when the service has no list or plays this one, -1 otherwise, including when there
            // is no service. This value is taken before ba.playlist is replaced.
            int activePlaylistIndex = ba.audioService != null ? 
                    ba.audioService.getPlaylist() == null ? 1: 
                    ba.audioService.getPlaylist().isSamePlaylist(ba.playlist) ? 1 : -1: -1;
            // Both modes are read from the stored preferences before the list is swapped. The
            // loaded list then takes these values, not whatever it carried itself.
            RepeatMode repeatMode = ba.getRepeatMode();
            PlayOrder playOrderMode = ba.getPlaylistMode();

            // The loaded list takes the stored repeat and order preferences before it is synced
            // and saved.
            Playlist teList = Audio85743_PlaylistManager.getCurrentPlaylist();
            if (teList != null) {
                ba.playlist = teList;
                ba.playlist.setRepeatMode(repeatMode);
                ba.playlist.setPlayOrder(playOrderMode);
                ba.syncPlaylist(ba.playlist);
                ba.updateTrackList(ba.getListView());
                ba.updateShuffleIndicator(ba.getPlaylistMode());
                ba.updateRepeatIndicator(ba.getRepeatMode());
                ba.savePlaylist();

                // Not -1 only when the service exists, so the calls below cannot see a null
                // service.
                if (activePlaylistIndex != -1) {
                    // The service gets this instance, so later changes to ba.playlist reach the
                    // list the service plays.
                    ba.audioService.setPlaylist(ba.playlist);
                    ba.audioService.updatePlaylist();
                }

                // Runs after the service has the list, because updateSeekBar enables the bar only
                // when the service plays this list.
                ba.updateSeekBar();

                // A paused service that plays this list restarts the indicator, so a screen
                // rebuilt while paused shows the paused state again.
                if (ba.audioService != null && ba.isPlayingPlaylist() &&
                		ba.audioService.getState() == PlaybackState.Paused) {

                    if (ba.progressIndicator != null) {
                        ba.progressIndicator.start();
                    }
                }
            }
        } else if ("com.braladex.fullholybibleniv.Audio85743.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
        	// No saved list could be loaded, so a fresh one is built from the resources.
        	ba.expandPlaylist();
        } else if ("com.braladex.fullholybibleniv.Audio85743.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same test as for a loaded list: true only when the service has no list or plays this
            // one.
            boolean syncNeeded = ba.audioService != null ? 
                    ba.audioService.getPlaylist() == null ? true: 
                    ba.audioService.getPlaylist().isSamePlaylist(ba.playlist) ? true : false: false;
            // Read before ba.playlist is replaced, as in the loaded case. Unlike that branch,
            // nothing is saved here, since the manager was asked to save after expanding.
            RepeatMode repeatMode = ba.getRepeatMode();
            PlayOrder playOrderMode = ba.getPlaylistMode();
            Playlist teList = Audio85743_PlaylistManager.getCurrentPlaylist();
            if (teList != null) {
                ba.playlist = teList;
                ba.playlist.setRepeatMode(repeatMode);
                ba.playlist.setPlayOrder(playOrderMode);
                ba.syncPlaylist(ba.playlist);
                ba.updateTrackList(ba.getListView());
                ba.updateShuffleIndicator(ba.getPlaylistMode());
                ba.updateRepeatIndicator(ba.getRepeatMode());
                
                if (syncNeeded) {
                    ba.audioService.setPlaylist(ba.playlist);
                    ba.audioService.updatePlaylist();
                }
            }
        	// Runs even when no list came back, so the refresh spinner started by expandPlaylist
        	// does not keep turning.
        	ba.hideProgressIndicator();
        } else if ("com.braladex.fullholybibleniv.Audio85743.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        	// Nothing to do once the playlist is saved.
        } else if ("com.braladex.fullholybibleniv.Audio85743.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            String jobStatusStr = intent.getStringExtra(
                    "com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
            // A missing or unknown status extra gives null, and the error is then ignored.
            final PlaylistStatus jobStatus = parseStatus(jobStatusStr);
            if (jobStatus != null) {
                switch (jobStatus) {
                case ERROR_EXPANDING: {
                	// Only an expansion failure ends the spinner. Other error statuses leave the
                	// indicator as it is.
                	ba.hideProgressIndicator();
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
