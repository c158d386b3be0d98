package com.braladex.fullholybibleniv;

final class TrackReadyAltRunnable implements Runnable {
	
	final Audio85722 player;
	final AudioItem item;
	final TrackInfo2 callback;
	
	TrackReadyAltRunnable(Audio85722 player, AudioItem item, TrackInfo2 callback) {
		this.player = player;
		this.item = item;
		this.callback = callback;
	}

	/**
	 * Closes the progress dialog, fills in the stream's details, then opens the info dialog.
	 */
	public final void run() {
		player.removeDialog(3);
		player.setTrackInfo(item, callback);
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
