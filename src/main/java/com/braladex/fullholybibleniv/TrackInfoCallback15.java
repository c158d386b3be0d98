package com.braladex.fullholybibleniv;

final class TrackInfoCallback15 implements TrackInfoCallback {

	TrackInfoCallback15(Audio85713 context, AudioItem item) {
		audio = context;
		this.item = item;
	}

	/**
	 * A null info leaves artist, album and year empty and still shows the dialog with the title
	 * and path.
	 */
	public final void onInfoReceived(TrackInfo trackinfo) {
		audio.removeDialog(3);
		audio.onRemoveTrackInfo();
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
		audio.trackInfoPath = item.getPath();
		audio.onShowTrackInfo();
		audio.showingTrackInfo = true;
		audio.onInitInfoScroll();
		audio.showDialog(2);
	}

	private final Audio85713 audio;
	private final AudioItem item;
}
