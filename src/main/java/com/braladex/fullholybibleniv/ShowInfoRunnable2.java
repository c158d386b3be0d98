package com.braladex.fullholybibleniv;

final class ShowInfoRunnable2 
		implements Runnable {

	ShowInfoRunnable2(Audio85713 context, AudioItem info) {
		audio = context;
		item = info;
	}

	/**
	 * Shows the info dialog with only the title and description when no tag data is at hand.
	 */
	public final void run() {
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

	private final Audio85713 audio;
	private final AudioItem item;
}
