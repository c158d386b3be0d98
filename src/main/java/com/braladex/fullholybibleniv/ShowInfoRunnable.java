package com.braladex.fullholybibleniv;

final class ShowInfoRunnable implements Runnable {
	final Audio85734 audio;
	final AudioItem item;
	
	ShowInfoRunnable(Audio85734 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	/**
	 * Shows the dialog using only the item's title and info URL; all other fields are blank.
	 */
	public final void run() {
		audio.removeDialog(3);
		Audio85734.clearTrackInfo(audio);
		Audio85734.resetTrackPanel(audio);
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoUrl = item.getInfoUrl();
		Audio85734.updateTrackPanel(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
