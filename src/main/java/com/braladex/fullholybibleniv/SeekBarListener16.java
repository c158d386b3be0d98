/*
 * Turns user drags of the Audio85713 seek bar into seeks and updates the time label.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class SeekBarListener16 
		implements SeekBar.OnSeekBarChangeListener
{
	SeekBarListener16(Audio85713 activity) {
		this.activity = activity;
	}

	public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromuser) {
		// Only user moves act, so the setProgress calls made by ProgressRunnable6 do not seek the
		// player back.
		if (fromuser) {
			if (activity.audioService != null) {
				// When the playlist is not the one playing, the label follows the thumb but no
				// seek is made.
				if (activity.isPlayingPlaylist()) {
					activity.audioService.seekTo(progress);
				}
				activity.setCurrentTime(TimeFormatter.format(progress));
			}
		}
	}

	public final void onStartTrackingTouch(SeekBar seekbar) {	}

	public final void onStopTrackingTouch(SeekBar seekbar) {	}

	private final Audio85713 activity;
}
