/*
 * Removes dialog 3, applies the item's track info to the Audio85734 screen, resets the scroll to
 * the top and shows dialog 2.
 */
package com.braladex.fullholybibleniv;

final class PlayItemRunnable2 implements Runnable {
	final Audio85734 audio;
	final AudioItem item;
	final TrackInfo2 trackInfo;
	
	PlayItemRunnable2(Audio85734 audio, AudioItem item, TrackInfo2 trackInfo) {
		this.audio = audio;
		this.item = item;
		this.trackInfo = trackInfo;
	}

	public final void run() {
		audio.removeDialog(3);
		audio.applyTrackInfo(item, trackInfo);
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
