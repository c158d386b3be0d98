/*
 * Replaces dialog 3 with dialog 2, filled only from the item's title and description. Artist,
 * album, year and shoutcast are set blank, and the scroll starts at the top.
 */
package com.braladex.fullholybibleniv;

/** Runnable showing the info dialog with the item's own data only. */
final class ShowTrackRunnable2 implements Runnable {

	private final AudioItem item;
	final Audio85732 activity;
	ShowTrackRunnable2(Audio85732 act, AudioItem audioItem) { activity = act; item = audioItem;}

	public final void run() {
		activity.removeDialog(3);

		// The pending lookup and its item are forgotten first, so a later cancel listener finds no
		// task to cancel.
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
