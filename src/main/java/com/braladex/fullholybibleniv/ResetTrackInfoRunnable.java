/*
 * Closes dialog 3 and drops the pending task and item. It then fills the track info fields from
 * the given item alone and opens dialog 2 scrolled to the top.
 */
package com.braladex.fullholybibleniv;

final class ResetTrackInfoRunnable implements Runnable {
	final Audio85704 audio;
	final AudioItem item;

	ResetTrackInfoRunnable(Audio85704 audio, AudioItem audioItem) {
		this.audio = audio;
		item = audioItem;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.pendingItem = null;
		// Resets the dialog to title and description only, with every other field blank.
		audio.pendingTask = null;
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
