/*
 * Runnable that fills Audio85689's track info fields from one item and opens dialog 2; the title
 * and description come from the item and every other field is blanked.
 */
package com.braladex.fullholybibleniv;

final class SecondaryTrackInfoUpdater implements Runnable {
	final Audio85689 audio;
	final AudioItem item;

	SecondaryTrackInfoUpdater(Audio85689 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		// Clearing pendingItem and trackInfoTask marks the lookup as finished before the dialog is
		// shown.
		audio.removeDialog(3);
		audio.pendingItem = null;
		audio.trackInfoTask = null;
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
