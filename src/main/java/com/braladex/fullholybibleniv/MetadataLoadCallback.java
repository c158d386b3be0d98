package com.braladex.fullholybibleniv;

// File info callback; fills the track info fields and shows the info dialog.
final class MetadataLoadCallback implements TrackInfoListener2 {
	final Audio85704 audio;
	final AudioItem item;

	MetadataLoadCallback(Audio85704 a, AudioItem audioItem) {
		audio = a;
		item = audioItem;
	}

	@Override
	public final void a(TrackInfo result) {
		audio.removeDialog(3);
		Audio85704.clearPendingTask(audio);
		// The title and file always come from the item; only the artist, album and year need a
		// result.
		audio.trackInfoTitle = item.c();
		if (result != null) {
			audio.trackInfoArtist = result.c();
			audio.trackInfoAlbum = result.d();
			audio.trackInfoYear = result.e();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		// The shoutcast field is always blanked here.
		audio.trackInfoShoutcast = "";
		audio.trackInfoFile = item.d();
		Audio85704.updateTrackInfoViews(audio);
		audio.showingTrackInfo = true;
		Audio85704.notifyTrackInfoChanged(audio);
		audio.showDialog(2);
	}
}
