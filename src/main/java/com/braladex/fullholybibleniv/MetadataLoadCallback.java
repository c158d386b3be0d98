package com.braladex.fullholybibleniv;

// File info callback; fills the track info fields and shows the info dialog.
final class MetadataLoadCallback implements TrackInfoListener2 {
	final Audio85704 audio;
	final AudioItem item;

	MetadataLoadCallback(Audio85704 audio, AudioItem audioItem) {
		this.audio = audio;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo result) {
		audio.removeDialog(3);
		audio.pendingItem = null;
		// The title and description always come from the item; only the artist, album and year need a
		// result.
		audio.trackInfoTitle = item.getTitle();
		if (result != null) {
			audio.trackInfoArtist = result.getArtist();
			audio.trackInfoAlbum = result.getAlbum();
			audio.trackInfoYear = result.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		// The shoutcast field is always blanked here.
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.pendingTask = null;
		audio.showDialog(2);
	}
}
