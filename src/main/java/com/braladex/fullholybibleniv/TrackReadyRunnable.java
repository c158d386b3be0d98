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
	 * Closes the progress dialog, loads the track, then opens the track info dialog with the
	 * item's key as its title.
	 */
	public final void run() {
		player.removeDialog(3);
		Audio85721.loadTrack(player, item, callback);
		Audio85721.resetTrackDialog(player);
		player.showingTrackInfo = true;
		player.showDialog(2);
		Audio85721.setTrackTitle(player, item.getKey());
	}
}
