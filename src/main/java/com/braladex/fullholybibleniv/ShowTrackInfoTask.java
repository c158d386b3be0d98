/*
 * Shows dialog 2 on Audio85730 using only the item's own title and description, with artist,
 * album, year and shoutcast set to empty strings. Dialog 3 is removed and the pending task and
 * item references are cleared first.
 */
package com.braladex.fullholybibleniv;

final class ShowTrackInfoTask implements Runnable {
	final Audio85730 activity;
	final AudioItem item;
	ShowTrackInfoTask(Audio85730 activity, AudioItem item) {this.activity = activity; this.item = item;}
	@Override public final void run() {
		activity.removeDialog(3);
		activity.mTrackInfoItem = null;
		activity.mTrackInfoTask = null;
		activity.mTrackInfoTitle = item.getTitle();
		activity.mTrackInfoArtist = "";
		activity.mTrackInfoAlbum = "";
		activity.mTrackInfoYear = "";
		activity.mTrackInfoShoutcast = "";
		activity.mTrackInfoDescription = item.getDescription();
		// Reset so the new dialog opens scrolled to the top.
		activity.mTrackInfoScrollY = 0;
		activity.mShowingTrackInfo = true;
		activity.showDialog(2);
	}
}
