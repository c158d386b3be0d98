/*
 * Passes user drags of the seek bar to the Audio85728 activity's audio service and time label.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class Audio85728SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Audio85728 activity;

	Audio85728SeekBarListener(final Audio85728 instance) {
		this.activity = instance;
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean shouldResume) {
		// shouldResume carries SeekBar's from-user flag, so programmatic updates are ignored. The
		// service seeks only while this playlist plays, but the label follows the drag either way.
		if (shouldResume && this.activity.mAudio != null) {
			if (this.activity.isPlayingPlaylist()) {
				this.activity.mAudio.seekTo(progress);
			}
			this.activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
	}

}
