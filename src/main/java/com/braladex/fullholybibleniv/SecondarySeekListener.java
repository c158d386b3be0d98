/*
 * Seek bar listener for Audio85689 that acts only on user changes while the audio service is
 * bound. It updates the time label with the new position, and seeks the service only when the
 * current playlist is playing.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class SecondarySeekListener implements SeekBar.OnSeekBarChangeListener {
	final Audio85689 audio;

	SecondarySeekListener(Audio85689 audio) {
		this.audio = audio;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			if (audio.audioService != null) {
				// If another playlist is playing, the label still follows the drag but the
				// service's position is left alone.
				if (audio.isPlayingCurrentPlaylist()) {
					audio.audioService.seekTo(progress);
				}
				audio.setCurrentTime(TimeFormatter.format(progress));
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
