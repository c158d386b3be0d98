package com.braladex.fullholybibleniv;

/**
 * Shows the info dialog with only the title and URL, and empty fields for the rest, after dropping
 * any pending lookup.
 */
final class ShowTrackInfoTask implements Runnable {
	final Audio85730 el;
	final AudioItem $item;
	ShowTrackInfoTask(Audio85730 enclosingLocal, AudioItem item) {this.el = enclosingLocal; this.$item = item;}
	@Override public final void run() {
		el.removeDialog(3);
		el.mTrackInfoItem = null;
		el.mTrackInfoTask = null;
		el.mTrackInfoTitle = $item.getTitle();
		el.mTrackInfoArtist = "";
		el.mTrackInfoAlbum = "";
		el.mTrackInfoYear = "";
		el.mTrackInfoShoutcast = "";
		el.mTrackInfoDescription = $item.getDescription();
		el.mTrackInfoScrollY = 0;
		el.mShowingTrackInfo = true;
		el.showDialog(2);
	}
}
