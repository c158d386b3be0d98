/*
 * Moves the seek bar and time label to the service's position, with -1 shown as 0:00. It posts
 * positionUpdater again after 1000 ms only while playing, so a paused or stopped service ends the
 * updates.
 */
package com.braladex.fullholybibleniv;

final class ProgressRunnable4 implements Runnable {
	final Audio85734 audio;
	
	ProgressRunnable4(Audio85734 audio) {
		this.audio = audio;
	}

	public final void run() {
		if (audio.audioService != null) {				
			if (audio.seekBar != null) {
				int position = audio.audioService.getCurrentPosition();
				
				if (position != -1) {
					audio.seekBar.setProgress(position);
					audio.setCurrentTime(TimeFormatter.format(position));
				} else {
					audio.seekBar.setProgress(position);
					audio.setCurrentTime("0:00");
				} 
			
				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.positionUpdater, 1000L);
				}
			}
		} 
	}
}
