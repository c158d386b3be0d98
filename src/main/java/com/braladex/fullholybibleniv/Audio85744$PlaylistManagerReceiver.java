/*
 * Reacts to the playlist manager's broadcasts by adopting the playlist it has published as the
 * activity's own playlist. For loaded and expanded playlists it applies the repeat and order modes
 * from the saved settings, passes the playlist to the audio service, and refreshes the list and
 * mode icons. A NOT_LOADED broadcast falls back to expanding the playlist from resources, and
 * ERROR_EXPANDING clears the refresh spinner. The new playlist is fetched from the manager's
 * static current playlist, not from the intent.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Called when the playlist has been loaded or updated by the
 * PlaylistManager.
 */
public class Audio85744$PlaylistManagerReceiver
	extends BroadcastReceiver {

	final Audio85744 audio;
	
	public Audio85744$PlaylistManagerReceiver(Audio85744 audio) {
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean needPlay;
		
		// The local copy shadows the field, so each branch below works through the same activity
		// reference.
		Audio85744 audio = this.audio; 
		
		if ("com.braladex.fullholybibleniv.Audio85744.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// needPlay is decided before the activity's playlist is replaced, so it compares
			// against the old playlist. It is true when the service has no playlist or is playing
			// this same playlist, and it can only be true while audioService is non-null.
			if (audio.audioService != null) {
				if (audio.audioService.getPlaylist() == null ||
						audio.audioService.getPlaylist().isSamePlaylist(audio.playlist)) {
					needPlay = true;
				} else {
					needPlay = false;
				}
			} else {
    			needPlay = false;
			}
			
			// The modes come from the settings, not from the loaded file, so the user's latest
			// shuffle and repeat choice overrides whatever the saved playlist carried.
			RepeatMode repeatMode = audio.getRepeatMode();
			PlayOrder playOrder = audio.getPlaylistMode();

			// A null result means the manager has published no playlist, and the whole update is
			// skipped.
			Playlist playlist = Audio85744_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				audio.playlist = playlist;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlayOrder(playOrder);

				audio.syncServicePlaylist(audio.playlist);
            	
				audio.updateListAdapter(audio.getListView());
        		audio.updateModeIcons();
				
        		// The loaded playlist is written back straight away, so the modes just applied are
        		// stored in the file.
        		audio.savePlaylist();

				if (needPlay) {
					audio.audioService.setPlaylist(audio.playlist);
            		audio.audioService.updatePlaylist();
				}
				
				audio.updateSeekBar();
				
				// A paused service playing this playlist restarts the blinking time ticker, since
				// the seek bar alone does not show the pause.
				if (audio.audioService != null) {
					if (audio.isPlayingPlaylist() &&
							audio.audioService.getState() ==
							PlaybackState.Paused) {
						audio.startProgressTicker();
					}
				}
			}
		} else if ("com.braladex.fullholybibleniv.Audio85744.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When there is no usable saved playlist, a fresh one is built from the resource
			// arrays; its result comes back as PLAYLIST_EXPANDED.
			audio.expandPlaylist();
    	} else if ("com.braladex.fullholybibleniv.Audio85744.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {				
			// Determine whether the audioService plays this playlist:
			if (audio.audioService != null) {
				if (audio.audioService.getPlaylist() == null ||
						audio.audioService.getPlaylist().isSamePlaylist(audio.playlist)) {
					needPlay = true;
				} else {
					needPlay = false;
				}
			} else {
    			needPlay = false;
			}
			
			RepeatMode repeatMode = audio.getRepeatMode();
			PlayOrder playOrder = audio.getPlaylistMode();

			Playlist playlist = Audio85744_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				audio.playlist = playlist;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlayOrder(playOrder);

				audio.syncServicePlaylist(audio.playlist);
            	
				audio.updateListAdapter(audio.getListView());
        		audio.updateModeIcons();
				
				if (needPlay) {
					audio.audioService.setPlaylist(audio.playlist);
            		audio.audioService.updatePlaylist();
				}
			}
			
			// The refresh spinner is hidden even when no playlist was published, so it cannot stay
			// on after an expansion ends.
			audio.hideRefreshProgress();
    	} else if ("com.braladex.fullholybibleniv.Audio85744.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {				
    	} else if ("com.braladex.fullholybibleniv.Audio85744.PlaylistManager.broadcast.ERROR".equals(action)) {
			// An error occurred.
			String tempStatus = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
			// The STATUS extra must be an exact PlaylistStatus name. Only ERROR_EXPANDING has an
			// effect: it hides the spinner that expandPlaylist turned on.
			if (tempStatus != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(tempStatus);
				switch (status) {
				case ERROR_EXPANDING:
					audio.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}

}
