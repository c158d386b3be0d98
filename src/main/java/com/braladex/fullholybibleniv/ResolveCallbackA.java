package com.braladex.fullholybibleniv;

/** Fills the info dialog fields from the resolved track info and shows the dialog. */
final class ResolveCallbackA implements TrackInfoListener2 {

	private final AudioItem item;
	final Audio85732 activity;
	ResolveCallbackA(Audio85732 act, AudioItem audioItem) { activity = act; item = audioItem;}

	public final void onResolved(TrackInfo trackInfo) {
		// Dialog 3 is removed before the info dialog (2) is filled and shown.
		activity.removeDialog(3);

		activity.resetInfoTask();

		activity.infoTitle = item.getTitle();

		// A null result still shows the dialog, with artist, album and genre left empty.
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

		// Seek bar updates stop while the info dialog is open.
		activity.stopProgressTracking();

		activity.showDialog(2);
	}
}
