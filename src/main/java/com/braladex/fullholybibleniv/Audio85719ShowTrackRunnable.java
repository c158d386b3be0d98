/*
 * Opens dialog 2 for an item after removing dialog 3 and clearing the pending item and task. Only
 * the title and description come from the item; the other fields are blanked and the scroll offset
 * resets to 0.
 */
package com.braladex.fullholybibleniv;

final class Audio85719ShowTrackRunnable implements Runnable {
	final Audio85719 player;
	final AudioItem item;
	
	Audio85719ShowTrackRunnable(Audio85719 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	public final void run() {
		player.removeDialog(3);
		player.pendingItem = null;
		player.pendingTask = null;
		
		player.trackInfoTitle = item.getTitle();
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.getDescription();

		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.showDialog(2);
	};
}
