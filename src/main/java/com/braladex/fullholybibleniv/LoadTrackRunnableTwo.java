/*
 * Does the same swap for Audio85714 through its static helpers: it stores the item and info,
 * resets the saved scroll, marks the info shown and opens dialog 2.
 */
package com.braladex.fullholybibleniv;

final class LoadTrackRunnableTwo implements Runnable {
	LoadTrackRunnableTwo(Audio85714 context, AudioItem item, TrackInfo2 info) {
		audio = context;
		this.item = item;
		this.info = info;
	}

	public final void run() {
	audio.removeDialog(3);
	Audio85714.setTrackInfo(audio, item, info);
	Audio85714.resetTrackInfoScroll(audio);
	audio.showingTrackInfo = true;
	audio.showDialog(2);
	}

	private final TrackInfo2 info;
	private final Audio85714 audio;
	private final AudioItem item;
}
