package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

/**
 * Listener for progress seeking operations in the SeekBar.
 * When progress changes via user interaction, this handler seeks to the
 * corresponding position if the playlist is playing,
 * and updates the time display accordingly.
 */
final class ProgressSeekListener6 implements SeekBar.OnSeekBarChangeListener {

	/** Reference to parent activity for state updates */
	final Audio85695 activity;

	/**
	 * Constructor that captures a reference to the parent activity.
	 * @param activity The parent activity instance
	 */
	ProgressSeekListener6(Audio85695 activity) {
		// The activity supplies the service, the playing check and the time label used on each
		// change.
		this.activity = activity;
	}

	/** Called when the user starts dragging the seekbar - no action needed */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	/** Called when the seekbar position changes */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only respond to user-initiated changes when service is available
		if(!fromUser || activity.audioService == null)
			return;

		// If playlist is playing, seek the actual audio to the new position
		if(activity.hasPlaylistPlaying())
			activity.audioService.seekTo(progress);

		// Update the displayed time regardless of playing state
		activity.setCurrentTime(Audio85695.formatTime(progress));
	}

	/** Called when the user stops dragging the seekbar - no action needed */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
