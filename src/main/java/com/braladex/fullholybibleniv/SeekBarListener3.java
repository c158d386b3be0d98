package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

/** Seekbar listener. */
final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {

	final Audio85733 activity;
	SeekBarListener3(Audio85733 act) { activity = act;}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags seek the player. Progress set by code, such as the periodic updater,
		// does not seek back.
		if (fromUser && activity.mAudio != null) {
			if (activity.isPlayingPlaylist()) {
				activity.mAudio.seekTo(progress);
			}

			// The time text follows the drag even when another playlist plays.
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {}

	public void onStopTrackingTouch(SeekBar seekBar) {}
}
