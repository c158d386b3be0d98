package com.braladex.fullholybibleniv;

/**
 * Dialog 2 is built from the fields set here, so they must be filled before showDialog.
 */
final class ShowTrackDialogTask2 implements Runnable {
	final Audio85732 el;
	final AudioItem $item;
	final TrackInfo2 $track_info;
	ShowTrackDialogTask2(Audio85732 enclosingLocal, AudioItem item, TrackInfo2 track_info) {this.el = enclosingLocal; this.$item = item; this.$track_info = track_info;}
	@Override public final void run() {
		el.removeDialog(3);
		el.setTrackInfo($item, $track_info);
		el.mTrackInfoScrollY = 0;
		el.mShowingTrackInfo = true;
		el.showDialog(2);
	}
}
