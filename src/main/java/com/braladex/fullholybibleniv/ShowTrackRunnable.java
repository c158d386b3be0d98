package com.braladex.fullholybibleniv;

final class ShowTrackRunnable implements Runnable {
	final Audio85721 player;
	final AudioItem item;
	
	ShowTrackRunnable(Audio85721 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	/**
	 * Shows the info dialog from the item alone, with every tag field empty.
	 */
	public final void run() {
		player.removeDialog(3);
		Audio85721.clearPendingState(player);
		Audio85721.resetTrackInfo(player);
		
		player.trackInfoTitle = item.getTitle();
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoUrl = item.getUrl();

		Audio85721.resetTrackDialog(player);
		player.showingTrackInfo = true;
		player.showDialog(2);
	};
}
