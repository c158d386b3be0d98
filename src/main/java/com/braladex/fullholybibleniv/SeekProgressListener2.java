/*
 * Handles Audio85732's seek bar. Only changes made by the user's touch count; each one updates the
 * time label and, when isPlayingPlaylist() holds, seeks the service.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class SeekProgressListener2 implements SeekBar.OnSeekBarChangeListener {
	final Audio85732 activity;
	SeekProgressListener2(Audio85732 activity) {this.activity = activity;}
	
	@Override
	public final void onProgressChanged(final SeekBar seekBar, int progress, boolean fromtouch) {
		if (fromtouch && activity.mAudio != null) {
			// With no playlist playing, the drag still moves the label but the service position is
			// left unchanged.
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
