/*
 * Turns user drags of the Audio85714 seek bar into player seeks and label updates.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class SeekBarListenerTwo 
		implements SeekBar.OnSeekBarChangeListener {
	
	SeekBarListenerTwo(Audio85714 context) {
		activity = context;
	}

	public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromuser) {
		// Ignoring moves made in code keeps the updates from ProgressRunnableTwo from feeding back
		// into seekTo.
		if (fromuser) {
			if (activity.audioService != null) {
				// When this playlist is not the one playing, only the label changes; with no
				// service nothing happens.
				if (activity.isPlayingPlaylist()) {
					activity.audioService.seekTo(progress);
				}
				activity.setCurrentTime(Audio85714.formatPosition(progress));
			}
		}
	}

	public final void onStartTrackingTouch(SeekBar seekbar) {	}

	public final void onStopTrackingTouch(SeekBar seekbar) {	}

	private final Audio85714 activity;
}
