/*
 * Runnable that fills Audio85688's track info fields from one item and opens dialog 2; only the
 * title and description come from the item.
 */
package com.braladex.fullholybibleniv;

final class PrimaryTrackInfoUpdater implements Runnable{
	final Audio85688 audio;
	final AudioItem item;

	PrimaryTrackInfoUpdater(Audio85688 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		// Clearing pendingItem and trackInfoTask first leaves no lookup recorded as pending while
		// the new dialog is shown.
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
