package com.braladex.fullholybibleniv;

final class TrackInfoCallback15 implements TrackInfoListener2 {

	TrackInfoCallback15(Audio85713 context, AudioItem item) {
		audio = context;
		this.item = item;
	}

	/**
	 * A null info leaves artist, album and year empty and still shows the dialog with the title
	 * and description.
	 */
	public final void onTrackInfo(TrackInfo trackinfo) {
		audio.removeDialog(3);
		audio.pendingItem = null;
		audio.trackInfoTitle = item.getTitle();
		if (trackinfo != null) {
			audio.trackInfoArtist = trackinfo.getArtist();
			audio.trackInfoAlbum = trackinfo.getAlbum();
			audio.trackInfoYear = trackinfo.getYear();
		}
		else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.trackInfoTask = null;
		audio.showDialog(2);
	}

	private final Audio85713 audio;
	private final AudioItem item;
}
