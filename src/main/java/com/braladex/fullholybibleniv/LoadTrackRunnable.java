/*
 * Stores the item and its TrackInfo2 on Audio85713, resets trackInfoScrollY so ScrollRunnable6
 * later scrolls to the top, and marks the info as shown.
 */
package com.braladex.fullholybibleniv;

/**
 * Posted back with loaded track info: swaps dialog 3 for dialog 2.
 */
final class LoadTrackRunnable implements Runnable {
	LoadTrackRunnable(Audio85713 context, AudioItem item, TrackInfo2 info) {
		audio = context;
		this.item = item;
		this.info = info;
	}

	public final void run() {
	audio.removeDialog(3);
	audio.setTrackInfo(item, info);
	audio.trackInfoScrollY = 0;
	audio.showingTrackInfo = true;
	audio.showDialog(2);
	}

	private final TrackInfo2 info;
	private final Audio85713 audio;
	private final AudioItem item;
}
