package com.braladex.fullholybibleniv;

final class ShowInfoRunnable implements Runnable {
	final Audio85734 audio;
	final AudioItem item;
	
	ShowInfoRunnable(Audio85734 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	/**
	 * Shows the dialog using only the item's title and description; all other fields are blank.
	 */
	public final void run() {
		audio.removeDialog(3);
		audio.pendingAudioItem = null;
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
