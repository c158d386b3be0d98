package com.braladex.fullholybibleniv;

/**
 * Runnable that closes the loading dialog, fills track info and opens the info dialog.
 */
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
		Audio85690.access$3200(audio, item, info);
		// Text is rebuilt after the fields are set and before the dialog is shown.
		audio.updateTrackInfoText();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Audio85690.access$4100(audio, item.getKey());
	}
}
