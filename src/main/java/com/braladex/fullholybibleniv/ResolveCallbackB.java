package com.braladex.fullholybibleniv;

/**
 * Handles track info resolution and dialog display.
 */
final class ResolveCallbackB implements TrackInfoListener2 {

	private final AudioItem item;
	final Audio85733 activity;
	ResolveCallbackB(Audio85733 act, AudioItem audioItem) { activity = act; item = audioItem;}

	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);

		activity.mTrackInfoItem = null;

		activity.mTrackInfoTitle = item.getTitle();

		// A null result still opens the dialog, with artist, album and year blank.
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
