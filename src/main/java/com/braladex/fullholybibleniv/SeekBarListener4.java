/*
 * Handles seek bar changes on the Audio85734 screen. Programmatic updates are ignored, seeking
 * needs isPlayingPlaylist, and the time label follows any touch while a service is bound.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class SeekBarListener4 implements SeekBar.OnSeekBarChangeListener {
	final Audio85734 audio;
	
	SeekBarListener4(Audio85734 audio) {
		this.audio = audio;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
		if (fromTouch && audio.audioService != null) {
			if (audio.isPlayingPlaylist()) {
				audio.audioService.seekTo(progress);
			}
			audio.setCurrentTime(TimeFormatter.format(progress));
		} 
	}
	
	public final void onStartTrackingTouch(SeekBar seekBar) {}
	
	public final void onStopTrackingTouch(SeekBar seekBar) {}
}
