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
		el.setTrackInfo($item, $track_info);
		el.mTrackInfoScrollY = 0;
		el.mShowingTrackInfo = true;
		el.showDialog(2);
	}
}
