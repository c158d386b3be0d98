/*
 * Turns user drags of the seek bar into service seeks while a playlist is playing, and shows the
 * dragged time in the label.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class SeekBarProgressListener2 implements SeekBar.OnSeekBarChangeListener {

	private final Audio85692 audio;

	SeekBarProgressListener2(Audio85692 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
				
		// Progress set from code arrives with fromUser false and is ignored, so it never triggers
		// a seek.
		if (!fromUser) return;

		if (audio.audioService == null) return;
		
		if (audio.isPlayingPlaylist()) {
			audio.audioService.seekTo(progress);
		}

		audio.setCurrentTime(TimeFormatter.format(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
