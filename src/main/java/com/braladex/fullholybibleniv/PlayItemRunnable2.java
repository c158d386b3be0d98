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

	/**
	 * Closes dialog 3 and opens dialog 2 after the panel is filled, so the dialog shows the new
	 * track's details.
	 */
	public final void run() {
		audio.removeDialog(3);
		Audio85734.showTrackInfo(audio, item, trackInfo);
		Audio85734.updateTrackPanel(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Audio85734.setTrackTitle(audio, item.getUrl());
	}
}
