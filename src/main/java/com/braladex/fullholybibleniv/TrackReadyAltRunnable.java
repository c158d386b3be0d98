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
	 * Closes the progress dialog, loads the track, then opens the info dialog titled with the
	 * item's key.
	 */
	public final void run() {
		player.removeDialog(3);
		Audio85722.loadTrack(player, item, callback);
		Audio85722.resetTrackDialog(player);
		player.showingTrackInfo = true;
		player.showDialog(2);
		Audio85722.setTrackTitle(player, item.getKey());
	}
}
