/*
 * Passes user drags of the playback seek bar to the player's audio service and time label.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class Audio85719PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {

	final Audio85719 player;

	Audio85719PlaybackSeekListener(Audio85719 player) {
		this.player = player;
    }

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && player.audioService != null) {
			// Only changes made by the user are passed on to the service
			if (player.isPlayingThisPlaylist()) {
				player.audioService.seekTo(progress);
			}
			
			player.setCurrentTime(TimeFormatter.format(progress));
		}
	}
}
