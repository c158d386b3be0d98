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
		// Closes the progress dialog before the track info dialog is shown.
		audio.removeDialog(3);

		Audio85692.showMetadata(audio, item, trackInfo);

		Audio85692.prepareTrackInfo(audio);
		
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		// Further track info is requested after the dialog is up, so it is shown with the metadata
		// already known.
		Audio85692.requestTrackInfo(audio, item.getId());		
	}
}
