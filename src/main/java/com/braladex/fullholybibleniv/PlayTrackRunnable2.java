/*
 * Shows the track info dialog for an Audio85704. It closes dialog 3, fills the fields from the
 * item and its loaded info, scrolls back to the top and opens dialog 2.
 */
package com.braladex.fullholybibleniv;

final class PlayTrackRunnable2 implements Runnable {
	final Audio85704 audio;
	final AudioItem item;
	final TrackInfo2 trackInfo;

	PlayTrackRunnable2(Audio85704 audio, AudioItem audioItem, TrackInfo2 info) {
		this.audio = audio;
		item = audioItem;
		trackInfo = info;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.setTrackInfo(item, trackInfo);
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
