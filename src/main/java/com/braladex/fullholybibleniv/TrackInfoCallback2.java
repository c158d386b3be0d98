package com.braladex.fullholybibleniv;

/**
 * Fills the info fields before showing dialog 2; a null result gives empty artist, album and year
 * instead of failing.
 */
final class TrackInfoCallback2 implements TrackInfoListener2 {
	final Audio85730 el;
	final AudioItem $item;
	TrackInfoCallback2(Audio85730 enclosingLocal, AudioItem item) {this.el = enclosingLocal; this.$item = item;}
	@Override public final void onTrackInfo(final TrackInfo track_info) {
		el.removeDialog(3);
		el.mTrackInfoItem = null;
		el.mTrackInfoTitle = $item.getTitle();
		if (track_info != null) {
			el.mTrackInfoArtist = track_info.getArtist();
			el.mTrackInfoAlbum = track_info.getAlbum();
			el.mTrackInfoYear = track_info.getYear();
		} else {
			el.mTrackInfoArtist = "";
			el.mTrackInfoAlbum = "";
			el.mTrackInfoYear = "";
		}
		el.mTrackInfoShoutcast = "";
		el.mTrackInfoDescription = $item.getDescription();
		el.mTrackInfoScrollY = 0;
		el.mShowingTrackInfo = true;
		el.mTrackInfoTask = null;
		el.showDialog(2);
	}
}
