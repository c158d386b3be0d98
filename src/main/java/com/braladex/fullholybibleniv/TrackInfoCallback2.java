package com.braladex.fullholybibleniv;

/**
 * Fills the info fields before showing dialog 2; a null result gives empty artist, album and year
 * instead of failing.
 */
final class TrackInfoCallback2 implements TrackInfoListener2 {
	final Audio85730 el;
	final AudioItem $item;
	TrackInfoCallback2(Audio85730 enclosingLocal, AudioItem item) {this.el = enclosingLocal; this.$item = item;}
	@Override public final void onResult(final TrackInfo track_info) {
		el.removeDialog(3);
		el.clearTrackInfoTask();
		el.trackInfoTitle = $item.getTitle();
		if (track_info != null) {
			el.trackInfoArtist = track_info.getArtist();
			el.trackInfoAlbum = track_info.getAlbum();
			el.trackInfoYear = track_info.getYear();
		} else {
			el.trackInfoArtist = "";
			el.trackInfoAlbum = "";
			el.trackInfoYear = "";
		}
		el.trackInfoShoutcast = "";
		el.trackInfoUrl = $item.getUrl();
		el.setTrackInfoAlbumArt();
		el.showingTrackInfo = true;
		el.resetTrackInfoScroll();
		el.showDialog(2);
	}
}
