/*
 * Handles seek bar changes for Audio85722: a user change with a bound service is sent to the
 * service only if this playlist is playing.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class PlaybackSeekListenerAlt implements SeekBar.OnSeekBarChangeListener {

	final Audio85722 player;

	PlaybackSeekListenerAlt(Audio85722 player) {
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
			
			// The label is updated from the same progress value even when no seek is sent, so it
			// follows the drag.
			player.setCurrentTime(TimeFormatter.format(progress));
		}
	}
}
