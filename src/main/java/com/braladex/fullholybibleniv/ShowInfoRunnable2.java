package com.braladex.fullholybibleniv;

final class ShowInfoRunnable2 
		implements Runnable {

	ShowInfoRunnable2(Audio85713 context, AudioItem info) {
		audio = context;
		item = info;
	}

	/**
	 * Shows the info dialog with only the title and path when no tag data is at hand.
	 */
	public final void run() {
		audio.removeDialog(3);
		audio.onRemoveTrackInfo();
		audio.onInitInfoScroll();
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoPath = item.getPath();
		audio.onShowTrackInfo();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}

	private final Audio85713 audio;
	private final AudioItem item;
}
