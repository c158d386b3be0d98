/*
 * Closes dialog 3, stores the item and its info, resets the saved scroll offset to 0, sets
 * showingTrackInfo, and then shows dialog 2.
 */
package com.braladex.fullholybibleniv;

final class ShowTrackDialogRunnable implements Runnable {

	private final Audio85692 audio;
	private final AudioItem item;
	private final TrackInfo2 trackInfo;
	
	ShowTrackDialogRunnable(Audio85692 audio, AudioItem item, TrackInfo2 trackInfo) {
		this.audio = audio;
		this.item = item;
		this.trackInfo = trackInfo;
	}

	@Override
	public void run() {
		audio.removeDialog(3);

		audio.setTrackInfo(item, trackInfo);

		audio.trackInfoScrollY = 0;
		
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
