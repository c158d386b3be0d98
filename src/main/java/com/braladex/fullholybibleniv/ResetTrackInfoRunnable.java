package com.braladex.fullholybibleniv;

final class ResetTrackInfoRunnable implements Runnable {
	final Audio85704 audio;
	final AudioItem item;

	ResetTrackInfoRunnable(Audio85704 a, AudioItem audioItem) {
		audio = a;
		item = audioItem;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Audio85704.clearPendingTask(audio);
		// Resets the dialog to title and file only, with every other field blank.
		Audio85704.notifyTrackInfoChanged(audio);
		audio.trackInfoTitle = item.c();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoFile = item.d();
		Audio85704.updateTrackInfoViews(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
