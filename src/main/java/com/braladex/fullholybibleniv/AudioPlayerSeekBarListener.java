/*
 * Handles seek bar changes on Audio85709. Only user changes act, and only while a service is
 * present. The time text always follows the thumb, but the service seeks only while playback is
 * active. Touch start and stop do nothing.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class AudioPlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final Audio85709 activity;

	AudioPlayerSeekBarListener(Audio85709 activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && activity.audioService != null) {
			if (activity.isPlaybackActive()) {
				activity.audioService.seekTo(progress);
			}
			activity.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
