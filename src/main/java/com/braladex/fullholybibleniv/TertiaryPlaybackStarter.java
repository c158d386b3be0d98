/*
 * Runnable that removes dialog 3, stores the item's track info on Audio85690 through setTrackInfo,
 * and opens dialog 2 with showingTrackInfo set.
 */
package com.braladex.fullholybibleniv;

final class TertiaryPlaybackStarter implements Runnable {
	final Audio85690 audio;
	final AudioItem item;
	final TrackInfo2 info;

	TertiaryPlaybackStarter(Audio85690 audio, AudioItem item, TrackInfo2 info) {
		this.audio = audio;
		this.item = item;
		this.info = info;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.setTrackInfo(item, info);
		// The dialog opens scrolled to the top.
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
