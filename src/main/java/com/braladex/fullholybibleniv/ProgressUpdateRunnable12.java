package com.braladex.fullholybibleniv;

/**
 * Periodically updates the seekbar progress and time display.
 * Updates the seekbar to reflect the current playback position,
 * updates the time display with the current position,
 * and reschedules itself every second while playing.
 */
final class ProgressUpdateRunnable12 implements Runnable {

	/** Reference to the parent activity for service access */
	final Audio85695 activity;

	/**
	 * Constructor that captures the activity reference.
	 * @param activity The parent activity instance
	 */
	ProgressUpdateRunnable12(Audio85695 activity) {
		// The activity provides the service, the seekbar and the progressUpdater that is reposted.
		this.activity = activity;
	}

	/**
	 * Updates the seekbar progress and time display.
	 * Only executes if both the service and seekbar are available.
	 */
	@Override
	public final void run() {
		// Skip if service is unavailable
		if(activity.audioService == null)
			return;

		// Skip if seekbar view is unavailable
		if(activity.seekBar == null) {
			// Returns without rescheduling, so updates stop until something posts the updater
			// again.
			return;
		}

		// Get current playback position
		int currentPosition = activity.audioService.getCurrentPosition();

		// Update progress bar and time display based on position validity
		if(currentPosition != -1) {
			// Valid position - update progress bar and time display
			activity.seekBar.setProgress(currentPosition);
			// For example, position 65000 is passed to formatTime for display.
			activity.setCurrentTime(Audio85695.formatTime(currentPosition));
		} else {
			// Unavailable position - show zero time
			activity.seekBar.setProgress(currentPosition);
			// When the position is -1, the bar still receives -1, but the label reads 0:00.
			activity.setCurrentTime("0:00");
		}

		// Schedule next update if still playing
		if(activity.audioService.isPlaying())
			activity.seekBar.postDelayed(activity.progressUpdater, 1000);
	}
}
