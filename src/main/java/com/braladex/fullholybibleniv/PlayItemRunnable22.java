package com.braladex.fullholybibleniv;

final class PlayItemRunnable22 implements Runnable {
	final Audio85735 audio;
	final AudioItem item;
	final TrackInfo2 trackInfo;
	
	PlayItemRunnable22(Audio85735 audio, AudioItem item, TrackInfo2 trackInfo) {
		this.audio = audio;
		this.item = item;
		this.trackInfo = trackInfo;
	}

	/**
	 * Closes dialog 3 and opens dialog 2 after the panel is filled, so the dialog shows the new
	 * track's details.
	 */
	public final void run() {
		audio.removeDialog(3);
		Audio85735.showTrackInfo(audio, item, trackInfo);
		Audio85735.updateTrackPanel(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Audio85735.setTrackTitle(audio, item.getUrl());
	}
}
