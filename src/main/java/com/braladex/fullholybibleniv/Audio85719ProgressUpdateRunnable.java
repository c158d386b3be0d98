/*
 * Copies the audio service position to the player's seek bar and time label, then reposts
 * player.progressRunnable every 1000 ms while the service is playing. With no service or no seek
 * bar, it does nothing and does not repost.
 */
package com.braladex.fullholybibleniv;

final class Audio85719ProgressUpdateRunnable implements Runnable {
	
	final Audio85719 player;
		
	Audio85719ProgressUpdateRunnable(Audio85719 player) {
		this.player = player;
	}

	@Override public final void run() {
		if (player.audioService != null) {
			if (player.seekBar != null) {
				int pos = player.audioService.getCurrentPosition();
				// A position of -1 still goes to the bar, but the label shows 0:00.
				if (pos != -1) {
					player.seekBar.setProgress(pos);
					player.setCurrentTime(TimeFormatter.format(pos));
				}
				else {
					player.seekBar.setProgress(pos);
					player.setCurrentTime("0:00");
				}
				
				// Keep updating once a second while playing
				if (player.audioService.isPlaying()) {
					player.seekBar.postDelayed(player.progressRunnable, 1000);
				}
			}
		}
	}
}
