package com.braladex.fullholybibleniv;

/**
 * Replaces the loading dialog (3) with the info dialog (2); the info fields must be filled before
 * showDialog builds it.
 */
final class ShowTrackDialogTask implements Runnable {
	final Audio85730 el;
	final AudioItem $item;
	final TrackInfo2 $track_info;
	ShowTrackDialogTask(Audio85730 enclosingLocal, AudioItem item, TrackInfo2 track_info) {this.el = enclosingLocal; this.$item = item; this.$track_info = track_info;}
	@Override public final void run() {
		el.removeDialog(3);
		el.setTrackInfoFromOnline($item, $track_info);
		el.setTrackInfoAlbumArt();
		el.showingTrackInfo = true;
		el.showDialog(2);
		el.updateCacheStatusById($item.getId());
	}
}
