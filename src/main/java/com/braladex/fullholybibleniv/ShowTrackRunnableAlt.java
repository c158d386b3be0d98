/*
 * Closes dialog 3 and opens dialog 2 with just the item's title and description. Artist, album,
 * year and shoutcast are left blank, and the saved scroll is reset to zero.
 */
package com.braladex.fullholybibleniv;

/**
 * Populates track metadata fields from the item and shows the info dialog.
 */
final class ShowTrackRunnableAlt implements Runnable {

	private final AudioItem item;
	final Audio85733 activity;
	ShowTrackRunnableAlt(Audio85733 act, AudioItem audioItem) { activity = act; item = audioItem;}

	public final void run() {
		activity.removeDialog(3);

		// Clearing the pending task and item first means a later cancel of the info lookup finds
		// nothing to cancel.
		activity.mTrackInfoItem = null;
		activity.mTrackInfoTask = null;

		activity.mTrackInfoTitle = item.getTitle();
		activity.mTrackInfoArtist = "";
		activity.mTrackInfoAlbum = "";
		activity.mTrackInfoYear = "";
		activity.mTrackInfoShoutcast = "";
		activity.mTrackInfoDescription = item.getDescription();

		activity.mTrackInfoScrollY = 0;

		activity.mShowingTrackInfo = true;

		activity.showDialog(2);
	}
}
