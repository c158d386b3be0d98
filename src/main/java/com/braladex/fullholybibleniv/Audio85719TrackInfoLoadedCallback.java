/*
 * Takes loaded track info for an item and opens dialog 2 with it, after removing dialog 3 and
 * clearing the pending item and task.
 */
package com.braladex.fullholybibleniv;

final class Audio85719TrackInfoLoadedCallback implements TrackInfoListener2 {
	
	final Audio85719 player;
	final AudioItem item;

	Audio85719TrackInfoLoadedCallback(Audio85719 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	public final void onTrackInfo(TrackInfo ti) {
		player.removeDialog(3);
		player.pendingItem = null;
		player.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with artist, album and year left blank. Title and
		// description always come from the item.
		if (ti != null) {
			player.trackInfoArtist = ti.getArtist();
			player.trackInfoAlbum = ti.getAlbum();
			player.trackInfoYear = ti.getYear();
		} else {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.getDescription();

		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
	    player.pendingTask = null;
		player.showDialog(2);
	}
}
