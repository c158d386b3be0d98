package com.braladex.fullholybibleniv;

/** Fills the info dialog fields from the resolved track info and shows the dialog. */
final class ResolveCallbackA implements TrackInfoListener2 {

	private final AudioItem item;
	final Audio85732 activity;
	ResolveCallbackA(Audio85732 act, AudioItem audioItem) { activity = act; item = audioItem;}

	public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is removed before the info dialog (2) is filled and shown.
		activity.removeDialog(3);

		activity.mTrackInfoItem = null;

		activity.mTrackInfoTitle = item.getTitle();

		// A null result still shows the dialog, with artist, album and year left empty.
		if (trackInfo != null) {
			activity.mTrackInfoArtist = trackInfo.getArtist();
			activity.mTrackInfoAlbum = trackInfo.getAlbum();
			activity.mTrackInfoYear = trackInfo.getYear();
		} else {
			activity.mTrackInfoArtist = "";
			activity.mTrackInfoAlbum = "";
			activity.mTrackInfoYear = "";
		}

		activity.mTrackInfoShoutcast = "";
		activity.mTrackInfoDescription = item.getDescription();

		activity.mTrackInfoScrollY = 0;

		activity.mShowingTrackInfo = true;

		// The finished lookup is forgotten.
		activity.mTrackInfoTask = null;

		activity.showDialog(2);
	}
}
