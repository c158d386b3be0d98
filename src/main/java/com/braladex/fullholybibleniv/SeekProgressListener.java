/*
 * Turns user drags on Audio85730's seek bar into time-label updates and seeks. fromtouch filters
 * out progress set by code, such as the periodic progress refresh.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class SeekProgressListener implements SeekBar.OnSeekBarChangeListener {
	final Audio85730 activity;
	SeekProgressListener(Audio85730 activity) {this.activity = activity;}
	
	@Override
	public final void onProgressChanged(final SeekBar seekBar, int progress, boolean fromtouch) {
		if (fromtouch && activity.mAudio != null) {
			// The label follows every drag, but the service seeks only while isPlayingPlaylist()
			// holds.
			if (activity.isPlayingPlaylist()) activity.mAudio.seekTo(progress);
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {
		// Empty method
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
		// Empty method
	}
}
