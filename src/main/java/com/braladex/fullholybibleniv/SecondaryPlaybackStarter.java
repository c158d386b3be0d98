/*
 * Runnable that removes dialog 3, stores the stream track info for the item through
 * setStreamTrackInfo, resets the scroll offset to the top and opens dialog 2.
 */
package com.braladex.fullholybibleniv;

final class SecondaryPlaybackStarter implements Runnable {
	final Audio85689 audio;
	final AudioItem item;
	final TrackInfo2 info;

	SecondaryPlaybackStarter(Audio85689 audio, AudioItem item, TrackInfo2 info) {
		this.audio = audio;
		this.item = item;
		this.info = info;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.setStreamTrackInfo(item, info);
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
