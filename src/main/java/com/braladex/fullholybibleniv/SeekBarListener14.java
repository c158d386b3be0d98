/*
 * Sends user drags of the seek bar to the Audio85704 playback service. Only changes with fromUser
 * set act, and the two tracking callbacks do nothing.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class SeekBarListener14 implements SeekBar.OnSeekBarChangeListener {
	final Audio85704 audio;

	SeekBarListener14(Audio85704 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		if (fromUser && audio.audioService != null) {
			boolean playing = audio.isPlayingPlaylist();
			// The time label follows the drag even when no playlist is playing; only the seek is
			// skipped then.
			if (playing) audio.audioService.seekTo(progress);
			audio.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar bar) {
	}
}
