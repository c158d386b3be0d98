package com.braladex.fullholybibleniv;

final class TrackReadyRunnable implements Runnable {
	
	final Audio85721 player;
	final AudioItem item;
	final TrackInfo2 callback;
	
	TrackReadyRunnable(Audio85721 player, AudioItem item, TrackInfo2 callback) {
		this.player = player;
		this.item = item;
		this.callback = callback;
	}

	/**
	 * Closes the progress dialog, fills in the stream's details, then opens the track info
	 * dialog.
	 */
	public final void run() {
		player.removeDialog(3);
		player.setTrackInfo(item, callback);
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
