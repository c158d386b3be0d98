package com.braladex.fullholybibleniv;

/**
 * Handles track info resolution and dialog display.
 */
final class ResolveCallbackB implements TrackInfoListener2 {

	private final AudioItem item;
	final Audio85733 activity;
	ResolveCallbackB(Audio85733 act, AudioItem audioItem) { activity = act; item = audioItem;}

	public final void onResolved(TrackInfo trackInfo) {
		activity.removeDialog(3);

		activity.resetInfoTask();

		activity.infoTitle = item.getTitle();

		// A null result still opens the dialog, with artist, album and genre blank.
		if (trackInfo != null) {
			activity.infoArtist = trackInfo.getArtist();
			activity.infoAlbum = trackInfo.getAlbum();
			activity.infoGenre = trackInfo.getGenre();
		} else {
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoGenre = "";
		}

		activity.infoComment = "";
		activity.infoDetails = item.getDetails();

		activity.prepareInfoDialog();

		activity.infoDialogShown = true;

		// Stops seek bar updates while the info dialog is open.
		activity.stopProgressTracking();

		activity.showDialog(2);
	}
}
